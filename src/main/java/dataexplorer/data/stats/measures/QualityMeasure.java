/*
 * Catalogues the quality and timing measures that can be recorded for a map layout, with one enum
 * constant per measure. Each constant carries its own labels, a set of yes-or-no flags, and a
 * count of how many individual measurements it averages over. That count comes from the region
 * count, the mean neighbour count or the grid size, read from either a Solution or an Existing
 * result. Derived constants list weighted component measures instead of holding a value of their
 * own. Post-hoc constants compute their value afterwards, either from the stored grid assignment
 * or from a measure that was already stored. Labels map back to constants through
 * getFromInputName.
 */
package dataexplorer.data.stats.measures;

import dataexplorer.data.assignment.GridAssignment;
import dataexplorer.data.stats.Existing;
import dataexplorer.data.stats.Solution;
import dataexplorer.data.stats.Trial;
import dataexplorer.data.stats.fields.GridField;
import dataexplorer.data.stats.fields.MapField;
import dataexplorer.data.stats.fields.MapSummaryField;

import java.util.ArrayList;
import java.util.List;

import nl.rennovo.geometrycore.util.Pair;

/**
 * Each constant is an anonymous subclass that must implement both abstract getNumberOfMeasurements
 * overloads, and it overrides only the flags and labels that differ from the defaults below.
 * Declaration order matters: values() follows it, so getFromInputName returns the earliest
 * constant whose label matches.
 */
public enum QualityMeasure {

    /**
     * Time in milliseconds taken for initialization
     */
    INIT_TIME {
                                                              // Overriding inputName replaces the generated label
                                                              // "INIT TIME", so getFromInputName finds this
                                                              // constant only by the exact text returned here.
                                                              @Override
                                                              public String inputName() {
                                                                  return "Init (ms)";
                                                              }

                                                              // Returning false marks this as a timing value
                                                              // rather than a quality score, and through the
                                                              // default hasNormalized it also reports that no
                                                              // normalised value exists.
                                                              @Override
                                                              public boolean isQualityField() {
                                                                  return false;
                                                              }

                                                              // A run yields one timing, so the count is 1
                                                              // whatever the size of the map.
                                                              @Override
                                                              public double getNumberOfMeasurements(Solution solution) {
                                                                  return 1;
                                                              }

                                                              // The Existing overload must agree with the Solution
                                                              // overload above, so both return the same constant
                                                              // count.
                                                              @Override
                                                              public double getNumberOfMeasurements(Existing existing) {
                                                                  return 1;
                                                              }                        
    },
    /**
     * Time in milliseconds taken optimizing for simulated annealing
     */
    SA_TIME {
                                                           // This custom label replaces the generated "SA
                                                           // TIME". Because getPaperName is not overridden,
                                                           // isHidden reports true for this constant.
                                                           @Override
                                                           public String inputName() {
                                                               return "SA (ms)";
                                                           }

                                                           // Timing measures opt out of quality handling, which
                                                           // also makes hasNormalized false for this constant.
                                                           @Override
                                                           public boolean isQualityField() {
                                                               return false;
                                                           }

                                                           // One timing value per run.
                                                           @Override
                                                           public double getNumberOfMeasurements(Solution solution) {
                                                               return 1;
                                                           }

                                                           @Override
                                                           public double getNumberOfMeasurements(Existing existing) {
                                                               return 1;
                                                           }
    },
    /**
     * Time in milliseconds spent by the optimizer
     */
    HC_TIME {
                                                           // This custom label replaces the generated "HC TIME"
                                                           // as the lookup key for getFromInputName.
                                                           @Override
                                                           public String inputName() {
                                                               return "HC (ms)";
                                                           }

                                                           // This is excluded from quality measures, so it has
                                                           // no normalised value either.
                                                           @Override
                                                           public boolean isQualityField() {
                                                               return false;
                                                           }

                                                           // One timing per run, independent of the region
                                                           // count.
                                                           @Override
                                                           public double getNumberOfMeasurements(Solution solution) {
                                                               return 1;
                                                           }

                                                           @Override
                                                           public double getNumberOfMeasurements(Existing existing) {
                                                               return 1;
                                                           }
    },
    /**
     * number of rounds the optimizer used
     */
    HC_ROUNDS {
                                                             // The label counts rounds rather than milliseconds,
                                                             // yet the constant is grouped with the timing fields
                                                             // through isQualityField below.
                                                             @Override
                                                             public String inputName() {
                                                                 return "HC (rounds)";
                                                             }

                                                             // A round count is not a quality score, so this
                                                             // returns false like the timing constants.
                                                             @Override
                                                             public boolean isQualityField() {
                                                                 return false;
                                                             }

                                                             // One round count per run.
                                                             @Override
                                                             public double getNumberOfMeasurements(Solution solution) {
                                                                 return 1;
                                                             }

                                                             @Override
                                                             public double getNumberOfMeasurements(Existing existing) {
                                                                 return 1;
                                                             }
    },
    /**
     * whether the optimizer timed out
     */
    HC_TIMEOUT {
                                                              // The label keeps the same "HC (...)" pattern as the
                                                              // other optimizer fields.
                                                              @Override
                                                              public String inputName() {
                                                                  return "HC (timeout)";
                                                              }

                                                              // Overriding the paper name makes isHidden false
                                                              // here, unlike the other non-quality constants, none
                                                              // of which override getPaperName.
                                                              @Override
                                                              public String getPaperName() {
                                                                  return "Timeout occurred";
                                                              }

                                                              // This is treated as a non-quality field, so
                                                              // hasNormalized is false.
                                                              @Override
                                                              public boolean isQualityField() {
                                                                  return false;
                                                              }

                                                              // One timeout indicator per run.
                                                              @Override
                                                              public double getNumberOfMeasurements(Solution solution) {
                                                                  return 1;
                                                              }

                                                              @Override
                                                              public double getNumberOfMeasurements(Existing existing) {
                                                                  return 1;
                                                              }
    },
    /**
     * time spent on the invariance optimization
     */
    INVAROPT_TIME {
                                                                 // This custom label replaces the generated "INVAROPT
                                                                 // TIME".
                                                                 @Override
                                                                 public String inputName() {
                                                                     return "Invariance opt (ms)";
                                                                 }

                                                                 // This is a timing field, so both the quality and
                                                                 // normalisation flags are false.
                                                                 @Override
                                                                 public boolean isQualityField() {
                                                                     return false;
                                                                 }

                                                                 // One timing per run.
                                                                 @Override
                                                                 public double getNumberOfMeasurements(Solution solution) {
                                                                     return 1;
                                                                 }

                                                                 @Override
                                                                 public double getNumberOfMeasurements(Existing existing) {
                                                                     return 1;
                                                                 }
    },

    /**
     * Deviation from the measured all-pair distance to the measured all-pair
     * distance in the abstract layout.
     */
    DIST_AP {
                                                            // Overriding the paper name means isHidden is false
                                                            // for this constant.
                                                            @Override
                                                            public String getPaperName() {
                                                                return "Distance (all)";
                                                            }

                                                            // This counts every unordered pair of regions,
                                                            // n(n-1)/2; for example, 10 regions give 10*9/2 =
                                                            // 45, and 0 or 1 region gives 0. Because the product
                                                            // n(n-1) is always even, dividing by 2.0 adds no
                                                            // fraction.
                                                            @Override
                                                            public double getNumberOfMeasurements(Solution solution) {
                                                                double nregions = solution.map().field(MapField.REGIONS);
                                                                return (nregions * (nregions - 1)) / 2.0;
                                                            }

                                                            // This is the same pair count, read through
                                                            // Existing.mapField instead of Solution.map().field,
                                                            // so the two overloads must stay consistent.
                                                            @Override
                                                            public double getNumberOfMeasurements(Existing existing) {
                                                                double nregions = existing.mapField(MapField.REGIONS);
                                                                return (nregions * (nregions - 1)) / 2.0;
                                                            }
    },
    /**
     * Deviation from the measured neighbor distance to the measured
     * neighbor-pair distance in the abstract layout.
     */
    DIST_N {
                                                           // The paper label distinguishes this neighbour-pair
                                                           // variant from the all-pair DIST_AP.
                                                           @Override
                                                           public String getPaperName() {
                                                               return "Distance (nbr)";
                                                           }

                                                           // This counts neighbour pairs: the sum of all
                                                           // regions' neighbour counts is n times the mean, and
                                                           // halving it counts each adjacency once. For
                                                           // example, 10 regions with a mean of 4 neighbours
                                                           // give 10*4/2 = 20.
                                                           @Override
                                                           public double getNumberOfMeasurements(Solution solution) {
                                                               double nregions = solution.map().field(MapField.REGIONS);
                                                               double nneighbors = solution.map().summaryField(MapSummaryField.NEIGHBORS).mean;
                                                               return (nregions * nneighbors) / 2.0;
                                                           }

                                                           // The Existing overload uses mapSummaryField for the
                                                           // neighbour mean, mirroring the Solution overload.
                                                           @Override
                                                           public double getNumberOfMeasurements(Existing existing) {
                                                               double nregions = existing.mapField(MapField.REGIONS);
                                                               double nneighbors = existing.mapSummaryField(MapSummaryField.NEIGHBORS).mean;
                                                               return (nregions * nneighbors) / 2.0;
                                                           }
    },
    /**
     * Deviation from the measured distance of a region (to its closest abstract
     * neighbor) to the measured neighbor distance.
     */
    DIST_SA {
                                                            // This is not halved, so each adjacency is counted
                                                            // from both of its regions; 10 regions with a mean
                                                            // of 4 give 40, twice the DIST_N count. No paper
                                                            // name is overridden, so isHidden is true.
                                                            @Override
                                                            public double getNumberOfMeasurements(Solution solution) {
                                                                double nregions = solution.map().field(MapField.REGIONS);
                                                                double nneighbors = solution.map().summaryField(MapSummaryField.NEIGHBORS).mean;
                                                                return nregions * nneighbors; // pairs counted twice
                                                            }

                                                            // This is the Existing counterpart of the doubled
                                                            // neighbour count.
                                                            @Override
                                                            public double getNumberOfMeasurements(Existing existing) {
                                                                double nregions = existing.mapField(MapField.REGIONS);
                                                                double nneighbors = existing.mapSummaryField(MapSummaryField.NEIGHBORS).mean;
                                                                return nregions * nneighbors; // pairs counted twice
                                                            }
    },
    /**
     * The average measured displacement from region center to its center in
     * abstract layout.
     */
    LOC_INDIV {
                                                             // This paper label is shared by no other constant.
                                                             @Override
                                                             public String getPaperName() {
                                                                 return "Displacement"; // individual
                                                             }

                                                             // There is one measurement per region; the double
                                                             // holds the region count directly, so 12 regions
                                                             // give 12.
                                                             @Override
                                                             public double getNumberOfMeasurements(Solution solution) {
                                                                 double nregions = solution.map().field(MapField.REGIONS);
                                                                 return nregions;
                                                             }

                                                             // The per-region count is read from the Existing map
                                                             // field.
                                                             @Override
                                                             public double getNumberOfMeasurements(Existing existing) {
                                                                 double nregions = existing.mapField(MapField.REGIONS);
                                                                 return nregions;
                                                             }
    },
    /**
     * Average difference between direction from center to center in
     * solution/invar.
     */
    LOC_AP {
                                                          // The paper label marks the all-pair vector variant.
                                                          @Override
                                                          public String getPaperName() {
                                                              return "Vector (all)"; // all-pair
                                                          }

                                                          // All unordered region pairs, as in DIST_AP: 6
                                                          // regions give 15.
                                                          @Override
                                                          public double getNumberOfMeasurements(Solution solution) {
                                                              double nregions = solution.map().field(MapField.REGIONS);
                                                              return (nregions * (nregions - 1)) / 2.0;
                                                          }

                                                          // This is the same all-pair count for Existing
                                                          // results.
                                                          @Override
                                                          public double getNumberOfMeasurements(Existing existing) {
                                                              double nregions = existing.mapField(MapField.REGIONS);
                                                              return (nregions * (nregions - 1)) / 2.0;
                                                          }
    },
    /**
     * Same, but neighbor pair only.
     */
    LOC_N {
                                                         // The neighbour-pair variant's paper label.
                                                         @Override
                                                         public String getPaperName() {
                                                             return "Vector (nbr)"; // neighbor
                                                         }

                                                         // Neighbour pairs are counted once each: 8 regions
                                                         // with a mean of 3 neighbours give 12.
                                                         @Override
                                                         public double getNumberOfMeasurements(Solution solution) {
                                                             double nregions = solution.map().field(MapField.REGIONS);
                                                             double nneighbors = solution.map().summaryField(MapSummaryField.NEIGHBORS).mean;
                                                             return (nregions * nneighbors) / 2.0;
                                                         }

                                                         // This is the same halved neighbour count for
                                                         // Existing.
                                                         @Override
                                                         public double getNumberOfMeasurements(Existing existing) {
                                                             double nregions = existing.mapField(MapField.REGIONS);
                                                             double nneighbors = existing.mapSummaryField(MapSummaryField.NEIGHBORS).mean;
                                                             return (nregions * nneighbors) / 2.0;
                                                         }
    },
    /**
     * Average difference between the direction from a region to its closest
     * abstraction neighbor in the solution/invar map versus in the abstract
     * layout.
     */
    LOC_SA {
                                                          // This is the doubled neighbour count, as in
                                                          // DIST_SA; 8 regions with a mean of 3 give 24. With
                                                          // no paper name of its own, this constant is hidden.
                                                          @Override
                                                          public double getNumberOfMeasurements(Solution solution) {
                                                              double nregions = solution.map().field(MapField.REGIONS);
                                                              double nneighbors = solution.map().summaryField(MapSummaryField.NEIGHBORS).mean;
                                                              return nregions * nneighbors; // pairs counted twice
                                                          }

                                                          // This is the Existing counterpart of the doubled
                                                          // count.
                                                          @Override
                                                          public double getNumberOfMeasurements(Existing existing) {
                                                              double nregions = existing.mapField(MapField.REGIONS);
                                                              double nneighbors = existing.mapSummaryField(MapSummaryField.NEIGHBORS).mean;
                                                              return nregions * nneighbors; // pairs counted twice
                                                          }
    },
    /**
     * Average differences of the direction from a region center to the center
     * of the map in the solution and in the abstraction layout.
     */
    DIR_CENTER {
                                                              // One measurement per region. Without a getPaperName
                                                              // override, isHidden is true.
                                                              @Override
                                                              public double getNumberOfMeasurements(Solution solution) {
                                                                  double nregions = solution.map().field(MapField.REGIONS);
                                                                  return nregions;
                                                              }

                                                              // This is the per-region count for Existing results.
                                                              @Override
                                                              public double getNumberOfMeasurements(Existing existing) {
                                                                  double nregions = existing.mapField(MapField.REGIONS);
                                                                  return nregions;
                                                              }
    },
    /**
     * Average differences on direction from a region to every other region
     */
    DIR_AP {
                                                          // The paper label for the all-pair direction
                                                          // measure.
                                                          @Override
                                                          public String getPaperName() {
                                                              return "Direction (all)";
                                                          }

                                                          // All unordered pairs: 5 regions give 10.
                                                          @Override
                                                          public double getNumberOfMeasurements(Solution solution) {
                                                              double nregions = solution.map().field(MapField.REGIONS);
                                                              return (nregions * (nregions - 1)) / 2.0;
                                                          }

                                                          // This is the same pair count for Existing.
                                                          @Override
                                                          public double getNumberOfMeasurements(Existing existing) {
                                                              double nregions = existing.mapField(MapField.REGIONS);
                                                              return (nregions * (nregions - 1)) / 2.0;
                                                          }
    },
    /**
     * Average difference on direction to two neighbors (nbr pairs)
     */
    DIR_N {
                                                         // The paper label for the neighbour-pair direction
                                                         // measure.
                                                         @Override
                                                         public String getPaperName() {
                                                             return "Direction (nbr)";
                                                         }

                                                         // Each adjacency is counted once: 20 regions with a
                                                         // mean of 5 neighbours give 50.
                                                         @Override
                                                         public double getNumberOfMeasurements(Solution solution) {
                                                             double nregions = solution.map().field(MapField.REGIONS);
                                                             double nneighbors = solution.map().summaryField(MapSummaryField.NEIGHBORS).mean;
                                                             return (nregions * nneighbors) / 2.0;
                                                         }

                                                         // This is the halved neighbour count read from
                                                         // Existing.
                                                         @Override
                                                         public double getNumberOfMeasurements(Existing existing) {
                                                             double nregions = existing.mapField(MapField.REGIONS);
                                                             double nneighbors = existing.mapSummaryField(MapSummaryField.NEIGHBORS).mean;
                                                             return (nregions * nneighbors) / 2.0;
                                                         }
    },
    /**
     * Average differences on direction errors to other regions, with
     * directions depending on 4 compass directions.
     */
    DIR_ORTH__AP {
                                                                // The generated input label here is "DIR ORTH-AP",
                                                                // because the double underscore becomes a hyphen.
                                                                @Override
                                                                public String getPaperName() {
                                                                    return "Compass Direction (all)";
                                                                }

                                                                // All unordered pairs, as in DIR_AP.
                                                                @Override
                                                                public double getNumberOfMeasurements(Solution solution) {
                                                                    double nregions = solution.map().field(MapField.REGIONS);
                                                                    return (nregions * (nregions - 1)) / 2.0;
                                                                }

                                                                // The Existing pair count.
                                                                @Override
                                                                public double getNumberOfMeasurements(Existing existing) {
                                                                    double nregions = existing.mapField(MapField.REGIONS);
                                                                    return (nregions * (nregions - 1)) / 2.0;
                                                                }
    },

    /**
     * Compass direction errors to other regions, simulated annealing variant.
     */
    DIR_ORTH__AP___SA {
                                                                    // The generated input label is "DIR ORTH-AP/SA",
                                                                    // because the triple underscore becomes a slash
                                                                    // before the shorter runs are replaced.
                                                                    @Override
                                                                    public String getPaperName() {
                                                                        return "Compass Direction (all/sa)";
                                                                    }

                                                                    // This uses the same all-pair count as the non-SA
                                                                    // variant, so the two stay comparable.
                                                                    @Override
                                                                    public double getNumberOfMeasurements(Solution solution) {
                                                                        double nregions = solution.map().field(MapField.REGIONS);
                                                                        return (nregions * (nregions - 1)) / 2.0;
                                                                    }

                                                                    // The Existing pair count.
                                                                    @Override
                                                                    public double getNumberOfMeasurements(Existing existing) {
                                                                        double nregions = existing.mapField(MapField.REGIONS);
                                                                        return (nregions * (nregions - 1)) / 2.0;
                                                                    }

                                                                    // This constant is one of four that override
                                                                    // isSAMeasure to true.
                                                                    @Override
                                                                    public boolean isSAMeasure() {
                                                                        return true;
                                                                    }
    },
    /**
     * Average difference on compass direction errors to neighbors
     */
    DIR_ORTH__N {
                                                               // The generated input label here is "DIR ORTH-N".
                                                               @Override
                                                               public String getPaperName() {
                                                                   return "Compass Direction (nbr)";
                                                               }

                                                               // Neighbour pairs are counted once, as in DIR_N.
                                                               @Override
                                                               public double getNumberOfMeasurements(Solution solution) {
                                                                   double nregions = solution.map().field(MapField.REGIONS);
                                                                   double nneighbors = solution.map().summaryField(MapSummaryField.NEIGHBORS).mean;
                                                                   return (nregions * nneighbors) / 2.0;
                                                               }

                                                               // This is the same halved neighbour count for
                                                               // Existing.
                                                               @Override
                                                               public double getNumberOfMeasurements(Existing existing) {
                                                                   double nregions = existing.mapField(MapField.REGIONS);
                                                                   double nneighbors = existing.mapSummaryField(MapSummaryField.NEIGHBORS).mean;
                                                                   return (nregions * nneighbors) / 2.0;
                                                               }
    },

    /**
     * Compass direction errors to neighbors, simulated annealing variant.
     */
    DIR_ORTH__N___SA {
                                                                   // The generated input label is "DIR ORTH-N/SA".
                                                                   @Override
                                                                   public String getPaperName() {
                                                                       return "Compass Direction (nbr/sa)";
                                                                   }

                                                                   // This matches the neighbour-pair count of
                                                                   // DIR_ORTH__N.
                                                                   @Override
                                                                   public double getNumberOfMeasurements(Solution solution) {
                                                                       double nregions = solution.map().field(MapField.REGIONS);
                                                                       double nneighbors = solution.map().summaryField(MapSummaryField.NEIGHBORS).mean;
                                                                       return (nregions * nneighbors) / 2.0;
                                                                   }

                                                                   // The Existing counterpart.
                                                                   @Override
                                                                   public double getNumberOfMeasurements(Existing existing) {
                                                                       double nregions = existing.mapField(MapField.REGIONS);
                                                                       double nneighbors = existing.mapSummaryField(MapSummaryField.NEIGHBORS).mean;
                                                                       return (nregions * nneighbors) / 2.0;
                                                                   }

                                                                   // This flags the constant as belonging to a
                                                                   // simulated annealing run.
                                                                   @Override
                                                                   public boolean isSAMeasure() {
                                                                       return true;
                                                                   }
    },
    /**
     * Number of nearest neighbor connections that are broken.
     */
    TOPO_BREAKS {
                                                               // The paper label for the broken-neighbour count.
                                                               @Override
                                                               public String getPaperName() {
                                                                   return "Split Neighbors";
                                                               }

                                                               // Each neighbour pair can be split at most once, so
                                                               // the count is the halved neighbour total: 10
                                                               // regions with a mean of 4 give 20.
                                                               @Override
                                                               public double getNumberOfMeasurements(Solution solution) {
                                                                   double nregions = solution.map().field(MapField.REGIONS);
                                                                   double nneighbors = solution.map().summaryField(MapSummaryField.NEIGHBORS).mean;
                                                                   return (nregions * nneighbors) / 2.0;
                                                               }

                                                               // The same halved neighbour count for Existing.
                                                               @Override
                                                               public double getNumberOfMeasurements(Existing existing) {
                                                                   double nregions = existing.mapField(MapField.REGIONS);
                                                                   double nneighbors = existing.mapSummaryField(MapSummaryField.NEIGHBORS).mean;
                                                                   return (nregions * nneighbors) / 2.0;
                                                               }
    },
    /**
     * This is the simulated annealing variant of TOPO_BREAKS, with the same measurement counts and
     * the generated input label "TOPO BREAKS/SA".
     */
    TOPO_BREAKS___SA {
        // The paper label adds "(sa)" to the TOPO_BREAKS label.
        @Override
        public String getPaperName() {
            return "Split Neighbors (sa)";
        }

        // This is identical to the TOPO_BREAKS count, so both normalise over the same number of
        // pairs.
        @Override
        public double getNumberOfMeasurements(Solution solution) {
            double nregions = solution.map().field(MapField.REGIONS);
            double nneighbors = solution.map().summaryField(MapSummaryField.NEIGHBORS).mean;
            return (nregions * nneighbors) / 2.0;
        }

        @Override
        public double getNumberOfMeasurements(Existing existing) {
            double nregions = existing.mapField(MapField.REGIONS);
            double nneighbors = existing.mapSummaryField(MapSummaryField.NEIGHBORS).mean;
            return (nregions * nneighbors) / 2.0;
        }

        // The isSAMeasure override here returns true.
        @Override
        public boolean isSAMeasure() {
            return true;
        }
    },
    /**
     * Number of false neighbors
     */
    TOPO_FALSE {
                                                              // The paper label for the false-neighbour count.
                                                              @Override
                                                              public String getPaperName() {
                                                                  return "False Neighbors";
                                                              }

                                                              // This counts the non-neighbour pairs: all pairs
                                                              // minus neighbour pairs. For example, 10 regions
                                                              // with a mean of 4 give 45 - 20 = 25, and 3 mutually
                                                              // adjacent regions give 3 - 3 = 0.
                                                              @Override
                                                              public double getNumberOfMeasurements(Solution solution) {
                                                                  double nregions = solution.map().field(MapField.REGIONS);
                                                                  double nneighbors = solution.map().summaryField(MapSummaryField.NEIGHBORS).mean;
                                                                  return (nregions * (nregions - 1) / 2.0) - (nregions * nneighbors / 2.0);
                                                              }

                                                              // The same difference, computed from the Existing
                                                              // fields.
                                                              @Override
                                                              public double getNumberOfMeasurements(Existing existing) {
                                                                  double nregions = existing.mapField(MapField.REGIONS);
                                                                  double nneighbors = existing.mapSummaryField(MapSummaryField.NEIGHBORS).mean;
                                                                  return (nregions * (nregions - 1) / 2.0) - (nregions * nneighbors / 2.0);
                                                              }
    },
    /**
     * Average EMD of regions to their abstraction correspondents.
     */
    SHAPE_EMD {
                                                             // The paper label for the EMD-based shape measure.
                                                             @Override
                                                             public String getPaperName() {
                                                                 return "Shape";
                                                             }

                                                             // One shape comparison per region.
                                                             @Override
                                                             public double getNumberOfMeasurements(Solution solution) {
                                                                 double nregions = solution.map().field(MapField.REGIONS);
                                                                 return nregions;
                                                             }

                                                             // This is the per-region count for Existing.
                                                             @Override
                                                             public double getNumberOfMeasurements(Existing existing) {
                                                                 double nregions = existing.mapField(MapField.REGIONS);
                                                                 return nregions;
                                                             }
    },
    /**
     * Differences in compactness rating between pairs of regions.
     */
    DAT_COMPACT {
                                                               // The paper label for the pairwise compactness
                                                               // measure.
                                                               @Override
                                                               public String getPaperName() {
                                                                   return "Compactness";
                                                               }

                                                               // This compares every unordered pair of regions, so
                                                               // 7 regions give 21.
                                                               @Override
                                                               public double getNumberOfMeasurements(Solution solution) {
                                                                   double nregions = solution.map().field(MapField.REGIONS);
                                                                   return (nregions * (nregions - 1)) / 2.0;
                                                               }

                                                               // The Existing pair count.
                                                               @Override
                                                               public double getNumberOfMeasurements(Existing existing) {
                                                                   double nregions = existing.mapField(MapField.REGIONS);
                                                                   return (nregions * (nregions - 1)) / 2.0;
                                                               }
    },
    /**
     * Alignment measured over the grid rows.
     */
    DAT_ALIGN__H {
                                                                // The generated input label is "DAT ALIGN-H".
                                                                @Override
                                                                public String getPaperName() {
                                                                    return "Horizontal Alignment";
                                                                }

                                                                // The count comes from the grid's row count rather
                                                                // than from the map regions, so it tracks the grid
                                                                // size instead of the region count.
                                                                @Override
                                                                public double getNumberOfMeasurements(Solution solution) {
                                                                    return solution.grid().field(GridField.ROWS);
                                                                }

                                                                // Existing results expose the grid rows through
                                                                // gridField.
                                                                @Override
                                                                public double getNumberOfMeasurements(Existing existing) {
                                                                    return existing.gridField(GridField.ROWS);
                                                                }
    },
    /**
     * Reverse orientation of {@link #DAT_ALIGN__H}, over the grid columns.
     */
    DAT_ALIGN__V {
                                                                // The generated input label is "DAT ALIGN-V".
                                                                @Override
                                                                public String getPaperName() {
                                                                    return "Vertical Alignment";
                                                                }

                                                                // One measurement per grid column.
                                                                @Override
                                                                public double getNumberOfMeasurements(Solution solution) {
                                                                    return solution.grid().field(GridField.COLUMNS);
                                                                }

                                                                // This is the column count for Existing results.
                                                                @Override
                                                                public double getNumberOfMeasurements(Existing existing) {
                                                                    return existing.gridField(GridField.COLUMNS);
                                                                }
    },
    /**
     * Registers the value that was optimized
     */
    OPT_VALUE {
                                                             // This custom label replaces the generated "OPT
                                                             // VALUE".
                                                             @Override
                                                             public String inputName() {
                                                                 return "Opt value";
                                                             }

                                                             @Override
                                                             public String getPaperName() {
                                                                 return "Öptimized metric";
                                                             }

                                                             // A single optimised value per run.
                                                             @Override
                                                             public double getNumberOfMeasurements(Solution solution) {
                                                                 return 1;
                                                             }

                                                             @Override
                                                             public double getNumberOfMeasurements(Existing existing) {
                                                                 return 1;
                                                             }

                                                             // This returns false even though the constant is not
                                                             // derived, overriding the default rule that ties
                                                             // hasValue to isDerived.
                                                             @Override
                                                             public boolean hasValue() {
                                                                 return false;
                                                             }
    },
    /**
     * Registers the value that was optimized in simulated annealing
     */
    OPT_VALUE___SA {
                                                                  // The custom label is distinct from OPT_VALUE's, so
                                                                  // the two resolve to separate constants in
                                                                  // getFromInputName.
                                                                  @Override
                                                                  public String inputName() {
                                                                      return "Opt/SA value";
                                                                  }

                                                                  @Override
                                                                  public String getPaperName() {
                                                                      return "Öptimized metric (sa)";
                                                                  }

                                                                  // One value per run.
                                                                  @Override
                                                                  public double getNumberOfMeasurements(Solution solution) {
                                                                      return 1;
                                                                  }

                                                                  @Override
                                                                  public double getNumberOfMeasurements(Existing existing) {
                                                                      return 1;
                                                                  }

                                                                  // As with OPT_VALUE, no value is reported despite
                                                                  // the constant not being derived.
                                                                  @Override
                                                                  public boolean hasValue() {
                                                                      return false;
                                                                  }

                                                                  @Override
                                                                  public boolean isSAMeasure() {
                                                                      return true;  // this is a simulated annealing field
                                                                  }
    },

    /**
     * Weighted mean of {2 x {@link #TOPO_BREAKS}, {@link #TOPO_FALSE}}
     */
    TOPO_COMBINED {
                                                                 // The paper label for the combined topology score.
                                                                 @Override
                                                                 public String getPaperName() {
                                                                     return "Topology";
                                                                 }

                                                                 // A derived score is one combined number, so the
                                                                 // count is 1.
                                                                 @Override
                                                                 public double getNumberOfMeasurements(Solution solution) {
                                                                     return 1;
                                                                 }

                                                                 @Override
                                                                 public double getNumberOfMeasurements(Existing existing) {
                                                                     return 1;
                                                                 }

                                                                 // This custom label is the exact text
                                                                 // getFromInputName needs to find this constant,
                                                                 // instead of the generated "TOPO COMBINED".
                                                                 @Override
                                                                 public String inputName() {
                                                                     return "2~TOPO BREAKS+TOPO FALSE";
                                                                 }

                                                                 // Returning true also makes the default hasValue
                                                                 // false for this constant.
                                                                 @Override
                                                                 public boolean isDerived() {
                                                                     return true;
                                                                 }

                                                                 // Each call builds a new list, so a caller that
                                                                 // modifies it does not affect later calls. The
                                                                 // combined value is the mean of the normalised
                                                                 // TOPO_BREAKS and TOPO_FALSE with weights 2 and 1,
                                                                 // so norms 0.3 and 0.6 give 0.4.
                                                                 @Override
                                                                 public List<Pair<Double, QualityMeasure>> getDerivation() {
                                                                     List<Pair<Double, QualityMeasure>> list = new ArrayList<>();
                                                                     list.add(new Pair<>(2.0, TOPO_BREAKS));
                                                                     list.add(new Pair<>(1.0, TOPO_FALSE));
                                                                     return list;
                                                                 }
    },
    /**
     * Mean of {{@link #LOC_INDIV}, {@link #DIR_ORTH__AP}}
     */
    INDIV_ORTHOAP_COMBINED {
                                                                          // The combination yields one number per run.
                                                                          @Override
                                                                          public double getNumberOfMeasurements(Solution solution) {
                                                                              return 1;
                                                                          }

                                                                          @Override
                                                                          public double getNumberOfMeasurements(Existing existing) {
                                                                              return 1;
                                                                          }

                                                                          // This label is the lookup key for getFromInputName;
                                                                          // the generated name would otherwise be "INDIV
                                                                          // ORTHOAP COMBINED".
                                                                          @Override
                                                                          public String inputName() {
                                                                              return "LOC INDIV+DIR ORTH-AP";
                                                                          }

                                                                          // This marks the constant as a weighted combination,
                                                                          // so hasValue is false and getDerivation is
                                                                          // consulted.
                                                                          @Override
                                                                          public boolean isDerived() {
                                                                              return true;
                                                                          }

                                                                          // Both components have weight 1, so the combination
                                                                          // is the plain mean of the normalised LOC_INDIV and
                                                                          // DIR_ORTH__AP, in a new list on each call.
                                                                          @Override
                                                                          public List<Pair<Double, QualityMeasure>> getDerivation() {
                                                                              List<Pair<Double, QualityMeasure>> list = new ArrayList<>();
                                                                              list.add(new Pair<>(1.0, LOC_INDIV));
                                                                              list.add(new Pair<>(1.0, DIR_ORTH__AP));
                                                                              return list;
                                                                          }
    },

    /**
     * Percentage of cells in the smallest square box around the layout that
     * are not occupied by a region (0% is perfect).
     */
    BOX_COMPACTNESS {
                                                                   // The box measure produces one number per run.
                                                                   @Override
                                                                   public double getNumberOfMeasurements(Solution solution) {
                                                                       return 1;
                                                                   }

                                                                   @Override
                                                                   public double getNumberOfMeasurements(Existing existing) {
                                                                       return 1;
                                                                   }

                                                                   // True here tells callers to compute this value
                                                                   // afterwards through measurePostHoc rather than read
                                                                   // it from recorded input.
                                                                   @Override
                                                                   public boolean isPostHoc() {
                                                                       return true;
                                                                   }

                                                                   // The cell coordinates come from the trial's
                                                                   // assignment when a trial is given, otherwise from
                                                                   // the Existing result. At least one of the two must
                                                                   // be non-null.
                                                                   @Override
                                                                   public Measurement measurePostHoc(Trial trial, Existing ex) {
                                                                       GridAssignment assignment;
                                                                       // Checking the trial first means a trial takes
                                                                       // precedence even if an Existing result is also
                                                                       // passed.
                                                                       if (trial != null) {
                                                                           assignment = trial.getAssignment();
                                                                       } else {
                                                                           assignment = ex.getAssignment();
                                                                       }
                                                                       // The bounds start at the extreme int values so the
                                                                       // first cell sets all four; the loop needs at least
                                                                       // one pair for the spans to be meaningful.
                                                                       int minrow = Integer.MAX_VALUE, maxrow = Integer.MIN_VALUE;
                                                                       int mincol = Integer.MAX_VALUE, maxcol = Integer.MIN_VALUE;
                                                                       int regions = 0;
                                                                       // Each map-to-grid pair contributes one occupied
                                                                       // cell; only the grid side of the pair is read.
                                                                       for (Pair<String, String> regiongrid : assignment.getMapgridpairs()) {
                                                                           // The grid side is expected as "column row"
                                                                           // separated by a single space; for example, "3 5"
                                                                           // gives column 3 and row 5. Any other shape makes
                                                                           // the index access or parseInt throw.
                                                                           String[] split = regiongrid.getSecond().split(" ");
                                                                           int col = Integer.parseInt(split[0]);
                                                                           int row = Integer.parseInt(split[1]);
                                                                           // bounding box
                                                                           minrow = Math.min(minrow, row);
                                                                           maxrow = Math.max(maxrow, row);
                                                                           mincol = Math.min(mincol, col);
                                                                           maxcol = Math.max(maxcol, col);
                                                                           regions++;
                                                                       }
                                                                       // The spans are inclusive: rows 2 to 4 give a span
                                                                       // of 3.
                                                                       int spanrows = maxrow - minrow + 1;
                                                                       int spancols = maxcol - mincol + 1;

                                                                       // Taking the larger span makes the box square rather
                                                                       // than merely the bounding rectangle.
                                                                       int maxspan = Math.max(spanrows, spancols);

                                                                       // square box around the bounding box
                                                                       int boxcells = maxspan * maxspan;

                                                                       // This passes the count of empty box cells and its
                                                                       // share as a percentage. For example, 5 cells
                                                                       // spanning 3 columns and 2 rows give a 3x3 box with
                                                                       // 9 - 5 = 4 empty cells, which is 400/9, about 44.4
                                                                       // percent. The cast happens before dividing, so the
                                                                       // division is done in double.
                                                                       return new Measurement(this, boxcells - regions, (double) (100 * (boxcells - regions)) / boxcells);
                                                                   }
    },
    /**
     * {@link #TOPO_FALSE} normalized by the maximum possible number of false
     * neighbors.
     */
    FALSE_TOPO_RENORM {
                                                                     // This is the same non-neighbour pair count as
                                                                     // TOPO_FALSE, since this constant rescales that
                                                                     // value.
                                                                     @Override
                                                                     public double getNumberOfMeasurements(Solution solution) {
                                                                         double nregions = solution.map().field(MapField.REGIONS);
                                                                         double nneighbors = solution.map().summaryField(MapSummaryField.NEIGHBORS).mean;
                                                                         return (nregions * (nregions - 1) / 2.0) - (nregions * nneighbors / 2.0);
                                                                     }

                                                                     @Override
                                                                     public double getNumberOfMeasurements(Existing existing) {
                                                                         double nregions = existing.mapField(MapField.REGIONS);
                                                                         double nneighbors = existing.mapSummaryField(MapSummaryField.NEIGHBORS).mean;
                                                                         return (nregions * (nregions - 1) / 2.0) - (nregions * nneighbors / 2.0);
                                                                     }

                                                                     // This is computed after the fact from an already
                                                                     // stored TOPO_FALSE value.
                                                                     @Override
                                                                     public boolean isPostHoc() {
                                                                         return true;
                                                                     }

                                                                     // The trial is preferred when it is non-null;
                                                                     // otherwise the Existing result supplies the region
                                                                     // count and the false-neighbour value.
                                                                     @Override
                                                                     public Measurement measurePostHoc(Trial trial, Existing ex) {
                                                                         double nfalse;
                                                                         double nregions;
                                                                         // Both branches read the TOPO_FALSE value of the
                                                                         // same source, so TOPO_FALSE must already be
                                                                         // recorded on it before this runs.
                                                                         if (trial != null) {
                                                                             double ngridrows = trial.grid().field(GridField.ROWS);
                                                                             double ngridcols = trial.grid().field(GridField.COLUMNS);
                                                                             // The raw false-neighbour count becomes the measured
                                                                             // value; only the percentage is rescaled.
                                                                             nfalse = trial.field(QualityMeasure.TOPO_FALSE).getValue();
                                                                             nregions = trial.map().field(MapField.REGIONS);
                                                                         } else {
                                                                             double ngridrows = ex.gridField(GridField.ROWS);
                                                                             double ngridcols = ex.gridField(GridField.COLUMNS);
                                                                             nfalse = ex.qualityField(QualityMeasure.TOPO_FALSE).getValue();
                                                                             nregions = ex.mapField(MapField.REGIONS);
                                                                         }

                                                                         // The maximum cost is taken for a square grid of nsqr x nsqr cells,
                                                                         // nsqr = ceil(sqrt(nregions)): max_1 counts the orthogonal pairs, and
                                                                         // max_1 and max_03 are both reduced for the deficit of empty cells.
                                                                         double nsqr = Math.ceil(Math.sqrt(nregions));
                                                                         // The deficit is the number of empty cells in the
                                                                         // nsqr x nsqr square. For example, 10 regions give
                                                                         // nsqr = 4 and a deficit of 16 - 10 = 6, while 9
                                                                         // regions give a deficit of 0.
                                                                         double deficit = (nsqr * nsqr) - nregions;
                                                                         // In a full square of side nsqr, there are
                                                                         // nsqr(nsqr-1) pairs in each of the two orthogonal
                                                                         // directions: 3 gives 12, and 4 gives 24.
                                                                         double max_1 = 2.0 * nsqr * (nsqr - 1);
                                                                         // For a full square, this term is 2(nsqr-1)(nsqr-2):
                                                                         // 3 gives 4, and 4 gives 12.
                                                                         double max_03 = 2.0 * ((nsqr - 1) * (nsqr - 2));
                                                                         // Region counts are whole numbers, so the 0.01
                                                                         // margin only guards the double comparison; a
                                                                         // perfect square such as 9 regions keeps 12 + 4 =
                                                                         // 16.
                                                                         if (deficit < 0.01) {
                                                                             // no adjustment
                                                                         } else if (deficit < nsqr - 0.01) {
                                                                             // This branch handles a deficit smaller than one
                                                                             // row. For example, 7 regions give nsqr 3 and
                                                                             // deficit 2, so max_1 becomes 12 - 4 = 8 and max_03
                                                                             // becomes 4 - 3 = 1, for a total of 9.
                                                                             max_1 -= 2.0 * deficit;
                                                                             max_03 -= 1.0 + 2.0*(deficit - 1.0);                                                                             
                                                                             
                                                                         } else {
                                                                             // This branch handles a deficit of at least nsqr.
                                                                             // For example, 10 regions give nsqr 4 and deficit 6,
                                                                             // so max_1 becomes 24 - 11 = 13 and max_03 becomes
                                                                             // 12 - 10 = 2, for a total of 15.
                                                                             max_1 -= 2.0 * deficit - 1.0;
                                                                             max_03 -= 1.0 + 2.0*(deficit - 1.0) - 1.0;    
                                                                         }
                                                                         
                                                                         // The two reduced maxima add up to the cost that the
                                                                         // percentage is taken against.
                                                                         double maxcost = max_1 + max_03;
                                                                         
                                                                         // The raw count is kept and its share of maxcost is
                                                                         // given in percent; for example, 3 false neighbours
                                                                         // out of a cost of 15 give 20.
                                                                         return new Measurement(this, nfalse, 100 * nfalse / maxcost);
                                                                     }
    };

    /**
     * By default the paper label equals the input label, which is what isHidden checks.
     */
    public String getPaperName(){
        return inputName();
    }
            
    /**
     * This is true exactly when getPaperName returns the same text as inputName, which holds for
     * every constant that leaves getPaperName at its default. For example, INIT_TIME is hidden,
     * while HC_TIMEOUT is not.
     */
    public boolean isHidden(){
        return (getPaperName().equals(inputName()));
    }
    
    /**
     * The translated inputname of the measures
     * @return human-readable version of this quality measure
     */
    public String inputName() {
        // The generated label starts from the enum constant's name, and constants that override
        // this method never reach this code.
        String s = toString();
        // readable
        s = s.replace("___", "/"); // three underscores -> /
        // After the slash step, "DIR_ORTH__AP/SA" becomes "DIR_ORTH-AP/SA".
        s = s.replace("__", "-"); // two underscores -> -
        // The remaining single underscores become spaces, giving "DIR ORTH-AP/SA".
        s = s.replace("_", " "); // one underscore -> space
        return s;
    }

    /**
     * This inverts inputName by scanning every constant in declaration order and comparing labels
     * exactly, with case and spacing significant.
     */
    public static QualityMeasure getFromInputName(String name) {
        // The scan is linear over all constants, so each lookup costs one inputName call per
        // constant until a match is found.
        for (QualityMeasure f : QualityMeasure.values()) {
            // Overridden labels such as "Init (ms)" match only in that form; the generated form
            // "INIT TIME" finds nothing.
            if (f.inputName().equals(name)) {
                return f;
            }
        }
        // An unknown label yields null rather than an exception, so callers must check for it.
        return null;
    }

    /**
     * Indicates whether this measures quality (as opposed to e.g., duration)
     *
     * @return false if timing
     */
    public boolean isQualityField() {
        // Only the six timing and run-count constants override this to false.
        return true;
    }

    /**
     * Most measures have a value, the derived ones don't
     */
    public boolean hasValue() {
        // By default, only derived constants lack a value; the OPT_VALUE pair overrides this to
        // false independently.
        return !isDerived();
    }

    /**
     * Quality measures can be normalized, while timing can't
     */
    public boolean hasNormalized() {
        // This follows isQualityField, so it becomes false for the six constants that opt out of
        // quality handling.
        return isQualityField();
    }
    
    /**
     * Number of measurements this measure aggregates for a solution.
     * @param solution
     */
    public abstract double getNumberOfMeasurements(Solution solution);
    
    /**
     * Same, but for the existing combos
     * @param ex
     */
    public abstract double getNumberOfMeasurements(Existing ex);

    /**
     * returns true if simulated annealing was required for this field.
     *
     * @return true if belongs to simulated annealing run
     */
    public boolean isSAMeasure() {
        // Four constants override this to true: the two compass direction variants, the
        // split-neighbour variant and the optimised-value variant for simulated annealing.
        return false;
    }

    /**
     * Derived quality measures are combinations of other measures
     *
     * @return true if a weighted combination
     */
    public boolean isDerived() {
        // Only TOPO_COMBINED and INDIV_ORTHOAP_COMBINED return true here.
        return false;
    }

    /**
     * The weighted other QMs that this measure combines
     */
    public List<Pair<Double, QualityMeasure>> getDerivation() {
        // Non-derived constants get a fresh, empty, modifiable list on each call, so callers can
        // iterate it without a null check.
        return new ArrayList<>();
    }
    
    /**
     * Post-hoc measures are computed afterwards from a trial or existing result
     * @return true if we can postprocess it after computing
     */
    public boolean isPostHoc(){
        // Only BOX_COMPACTNESS and FALSE_TOPO_RENORM override this to true, and callers should
        // check it before calling measurePostHoc.
        return false;
    }
    
    /**
     * Postprocesses a trial, or the existing result if the trial is null, to obtain this value
     * @param trial
     * @param ex
     */
    public Measurement measurePostHoc(Trial trial, Existing ex){
        // Every constant without a post-hoc override ends here; the message names the constant,
        // for example "This is not a posthoc: DIST_AP".
        throw new UnsupportedOperationException("This is not a posthoc: " + this);
    }
}

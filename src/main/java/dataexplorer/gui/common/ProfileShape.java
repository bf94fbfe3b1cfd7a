/*
 * Classifies the shape of a polyline from the vertical steps between its consecutive points, by
 * matching them against a fixed list of coarse patterns. Each constant's getProfile gives its
 * pattern as segment codes: 2 for rising, -2 for falling and 0 for flat. compute codes every step
 * as ±2 when it passes a threshold and ±1 otherwise. It then asks recurse whether the steps split
 * into consecutive runs, one per pattern segment, that fit. Constants are tried in declaration
 * order, so the first fit wins, and NONE means none fit.
 */
package dataexplorer.gui.common;

import java.util.List;

import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.linear.Rectangle;

public enum ProfileShape{
    NONE{
        @Override
        public  int[] getProfile(){
            return new int[0];
        }
    },
    FLAT {
        @Override
        public  int[] getProfile(){
            return new int[]{0};
        }
    },
    INCREASE {
        @Override
        public  int[] getProfile(){
            return new int[]{2};
        }
    },
    DECREASE {
        @Override
        public  int[] getProfile(){
            return new int[]{-2};
        }
    },
    INCREASE_FLAT {
        @Override
        public  int[] getProfile(){
            return new int[]{2, 0};
        }
    } ,
    DECREASE_FLAT {
        @Override
        public  int[] getProfile(){
            return new int[]{-2, 0};
        }
    },
    FLAT_INCREASE {
        @Override
        public  int[] getProfile(){
            return new int[]{0, 2};
        }
    },
    FLAT_DECREASE {
        @Override
        public  int[] getProfile(){
            return new int[]{0, -2};
        }
    },
    HILL {
        @Override
        public  int[] getProfile(){
            return new int[]{2, -2};
        }
    },
    VALLEY {
        @Override
        public  int[] getProfile(){
            return new int[]{-2, 2};
        }
    };
    
    /**
     * Returns a new array on each call; its length is the number of runs the step codes must split
     * into.
     */
    public abstract int[] getProfile();
    
    public static ProfileShape compute(Rectangle rect, List<? extends Vector> points, int sensitivity){
        // The threshold is sensitivity percent of the rectangle's height: height 200 and
        // sensitivity 5 give 10, so a rise of 12 codes 2 and a rise of 8 codes 1.
        double threshold = rect.height()*sensitivity/100.0;
        
        // One code per step between neighbours, so points needs at least one entry; a single point
        // gives an empty profile, which no pattern fits, leaving NONE.
        int[] profile = new int[points.size()-1];
        for(int i = 0; i < profile.length; i++){
            double d = points.get(i+1).getY() - points.get(i).getY();
            
            if(d >= 0){
                if(d > threshold){
                    profile[i] = 2;
                }else{
                    profile[i] = 1;
                }
            }else{
                if(d < -threshold){
                    profile[i] = -2;
                }else{
                    profile[i] = -1;
                }
            }
        }
        
        ProfileShape result = ProfileShape.NONE;
        
        // Order matters: [1, 1] fits FLAT before INCREASE is tried, while [1, 2] fits only
        // INCREASE, because a flat segment rejects a code of 2.
        for(ProfileShape shape : ProfileShape.values()){
            if(shape != ProfileShape.NONE){
                int[] target = shape.getProfile();
                int deficiency = recurse(0, target, 0, profile, 0);
                if(deficiency == 0){
                    result = shape;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Returns 0 when profile from p_index cuts into consecutive nonempty runs matching target from
     * t_index, else Integer.MAX_VALUE, since the loop stops once currdef turns positive. A run
     * fits when each code is within 1 of its segment and, for a nonzero segment, at least one code
     * equals it. Example: [1, 2, 1, -2] fits HILL only as [1, 2, 1] and [-2].
     */
    private static int recurse(int t_index, int[] target, int p_index, int[] profile, int currdef){
        if(t_index >= target.length){
            if(p_index < profile.length){
                return Integer.MAX_VALUE;
            }else{
                return currdef;
            }
        }
        if(p_index >= profile.length){
            return Integer.MAX_VALUE;
        }
        
        int bestdef = Integer.MAX_VALUE;
        boolean hadproper = false;
        while(p_index < profile.length){
            currdef += Math.max(Math.abs(profile[p_index] - target[t_index])-1,0);
            if(currdef > 0){
                break;
            }
            hadproper = hadproper || target[t_index] == 0 || profile[p_index] == target[t_index];
            if(hadproper){
                int def = recurse(t_index+1, target, p_index+1, profile, currdef);
                if(def < bestdef){
                    bestdef = def;
                }
            }
            p_index++;
        }
        return bestdef;
    }
    

    
}

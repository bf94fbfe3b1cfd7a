package dataexplorer.gui.assignmentviewer;

import dataexplorer.gui.Screenshot;
import dataexplorer.gui.common.AVRendering;

import java.awt.Color;
import java.awt.event.KeyEvent;

import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.geometryrendering.GeometryPanel;
import nl.rennovo.geometrycore.geometryrendering.styling.Dashing;
import nl.rennovo.geometrycore.geometryrendering.styling.Hashures;
import nl.rennovo.geometrycore.geometryrendering.styling.SizeMode;
import nl.rennovo.geometrycore.geometryrendering.styling.TextAnchor;
import nl.rennovo.geometrycore.io.raster.RasterWriter;

public class AVDrawPanel extends GeometryPanel {

    private final AVCommon common;

    /**
     * Label text size and the gap around the label, both in view units; the gap is converted to
     * world units before it is used.
     */
    private final double lblsize = 12;
    private final double buff = 2;

    public AVDrawPanel(AVCommon av) {
        this.common = av;
    }

    @Override
    protected void drawScene() {
        this.setSizeMode(SizeMode.VIEW);

        Rectangle box = null;
        // The display box comes from the fixed bounding rectangle below, not from the loaded data.
        if (common.getSide().isDisplayBox()) {
            box = this.getBoundingRectangle();
        }

        AVRendering.render(common.getMap(), common.getGrid(), common.getAssignment(), box, Color.black, null, common.getSide().isCropBox(), common, this);

        // now for some labels
        if (this.getRenderer() instanceof RasterWriter) {

            // An empty view gets no label box.
            String label = common.getViewName(true);
            if(label.equals("blank")) return;
            
            RasterWriter renderer = (RasterWriter) this.getRenderer();
            Rectangle viewbox = this.getWorldview();
            double worldbuff = this.convertViewToWorld(buff);

            this.setTextStyle(TextAnchor.TOP_LEFT, lblsize);
            Vector labelpos = viewbox.leftTop();

            // Moves the label anchor inward from the top-left corner, right by the gap and down by
            // it (the world y axis points up here).
            labelpos.translate(worldbuff, -worldbuff);
            Rectangle textbox = renderer.getTextBox(labelpos, label);
            // The white box is drawn first with a black outline, then the text on top, so the text
            // sits inside a margin of one gap.
            textbox.grow(worldbuff);
            renderer.setStroke(Color.black, 1, Dashing.SOLID);
            renderer.setFill(Color.white, Hashures.SOLID);
            renderer.draw(textbox);
            this.draw(labelpos, label);

        }

    }

    @Override
    public Rectangle getBoundingRectangle() {
        // The same fixed rectangle is returned whatever data is loaded.
        return new Rectangle(0, 500, 0, 500);
    }

    @Override
    protected void mousePress(Vector loc, int button, boolean ctrl, boolean shift, boolean alt) {
        if (shift) {
            common.getMf().getSolution().requestFocus();
        }
    }

    @Override
    protected void keyPress(int keycode, boolean ctrl, boolean shift, boolean alt) {
        switch (keycode) {
            case KeyEvent.VK_ENTER: {
                common.getMf().getSolution().requestFocus();
            }
            break;
            case KeyEvent.VK_C:
                Screenshot.make(common, Screenshot.ScreenshotType.RASTER, common.getViewName(), false);
                break;
            // Shift sends the screenshot to the clipboard; without Shift it is saved as a file.
            case KeyEvent.VK_I:
                if (shift) {
                    Screenshot.make(common, Screenshot.ScreenshotType.IPE_CLIPBOARD, common.getViewName(), false);
                } else {
                    Screenshot.make(common, Screenshot.ScreenshotType.IPE, common.getViewName(), false);
                }
                break;
        }
    }
}

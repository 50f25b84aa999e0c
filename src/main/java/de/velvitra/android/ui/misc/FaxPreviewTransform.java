/*
 * Scales a bitmap so that its longer side becomes 1024 pixels. Before comparing the sides, it
 * stretches the height by xRes/yRes, so that images with unequal horizontal and vertical
 * resolution keep their real proportions.
 */
package de.velvitra.android.ui.misc;

import de.velvitra.android.util.Size;

public class FaxPreviewTransform extends AbstractScaleTransform {
    private final float xRes;
    private final float yRes;

    public FaxPreviewTransform(int xRes, int yRes) {
        this.xRes = xRes;
        this.yRes = yRes;
    }

    @Override
    public Size getNewSize(int width, int height) {
        // Example: width 1728, height 1000, xRes 2, yRes 1 give a scaledHeight of 2000, which is
        // greater than 1728. The result is 1728*1024/2000 = 884 wide and 1024 high, with the
        // integer division truncating.
        int scaledHeight = (int) (height * (xRes / yRes));
        Size dst = new Size();
        if (scaledHeight > width) {
            dst.width = width * 1024 / scaledHeight;
            dst.height = 1024;
        } else {
            dst.width = 1024;
            dst.height = scaledHeight * 1024 / width;
        }
        return dst;
    }

    @Override
    public String key() {
        return "fax-scale";
    }
}

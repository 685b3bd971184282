/*
 * Loads two image files, copies each into an RGB int-pixel buffer and, when both have the same
 * width and height, builds a black-and-white difference image and a status message giving the
 * count of differing pixels. All work happens in the constructor, which runs the diff step last,
 * so every field is filled once construction returns.
 */
package emulator;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

class ImageComparison {
    
    BufferedImage image1;
    BufferedImage image2;
    BufferedImage diffImage;
    String statusMessage;

    
    ImageComparison(ScreenShotCompare main, String path1, String path2) throws IOException {
        
        BufferedImage im1 = ImageIO.read(new File(path1));
        BufferedImage im2 = ImageIO.read(new File(path2));
        if (im1 == null || im2 == null) {
            throw new IOException("no reader for the image");
        }
        
        // Redrawing into TYPE_INT_RGB buffers gives both images the same packed-int layout
        // whatever the file format, so the DataBufferInt casts in computeDiff hold and pixels
        // compare as plain ints.
        image1 = new BufferedImage(im1.getWidth(), im1.getHeight(), BufferedImage.TYPE_INT_RGB);
        image2 = new BufferedImage(im2.getWidth(), im2.getHeight(), BufferedImage.TYPE_INT_RGB);
        diffImage = new BufferedImage(im1.getWidth(), im1.getHeight(), BufferedImage.TYPE_INT_RGB);
        
        image1.createGraphics().drawImage(im1, 0, 0, null);
        image2.createGraphics().drawImage(im2, 0, 0, null);
        
        // When the sizes differ, no pixels are compared and diffImage stays all black.
        if (im1.getWidth() == im2.getWidth() && im1.getHeight() == im2.getHeight()) {
            computeDiff();
        } else {
            this.statusMessage = "Images are not same size";
        }
        
    }
    
    void computeDiff() {
        
        int[] int1 = ((DataBufferInt)image1.getRaster().getDataBuffer()).getData();
        int[] int2 = ((DataBufferInt)image2.getRaster().getDataBuffer()).getData();
        int[] diffint = ((DataBufferInt)diffImage.getRaster().getDataBuffer()).getData();
        
        int countDiff = 0;
        // Requires equal dimensions, so all three arrays share one length. For example, two 2x2
        // images with one changed pixel give "Different (1 pixels)".
        for (int i=0; i<int1.length; i++) {
            if (int1[i] != int2[i]) {
                diffint[i] = 0xffffff;
                countDiff++;
            } else {
                diffint[i] = 0x000000;
            }
        }
        
        statusMessage = (countDiff != 0 ? "Different (" + countDiff + " pixels)" : "Identical");
    }
    
}

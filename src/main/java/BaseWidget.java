import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * A button of a view: a frame of a button image set under its text, with an optional small
 * image at its left.
 */
public class BaseWidget extends Rectangle
{
    // The image sets, largest first: their file names and frame sizes
    public static final String labels[] = { "large", "medium", "small", "tiny" };
    public static final int widths[] = { 48, 32, 24, 16 };
    public static final int heights[] = { 48, 32, 24, 16 };

    private Image images[][];
    private Image icon;
    private String text;

    public BaseWidget(int x, int y, int width, int height, Image images[][], Image icon,
                      String text)
    {
        super(x, y, width, height);
        this.images = images;
        this.icon = icon;
        this.text = text;
    }

    public void draw(Graphics g, int frame)
    {
        int textLeft = x;
        g.drawImage(images[frame][0], x, y, width, height, null);
        if (icon != null) {
            g.drawImage(icon, x + 4, y + (height - icon.getHeight(null)) / 2, null);
            textLeft += icon.getWidth(null) + 4;
        }
        g.drawString(text, (textLeft + x + width - g.getFontMetrics().stringWidth(text)) / 2,
                     y + height / 2 + 4);
    }
}

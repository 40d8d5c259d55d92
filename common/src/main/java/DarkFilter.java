import java.awt.image.RGBImageFilter;

/**
 * 減光処理: the filter that the applets put on the card sheet to draw a selected card dimmed. Red,
 * green and blue are darkened alike and alpha is kept.
 */
public class DarkFilter extends RGBImageFilter {

	public DarkFilter() {
		// The colour depends only on the pixel, so an indexed sheet is filtered through its palette.
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = rgb & 0xff;
		// The alpha byte is kept as is; each colour channel becomes two thirds, rounded down, so
		// 255 gives 170.
		return (rgb & 0xff000000) | ((r * 2 / 3) << 16) | ((g * 2 / 3) << 8) | (b * 2 / 3);
	}
}

/*
 * Turns an intensity into a packed ARGB int through one of several schemes chosen by the static
 * factories. It can also paint a vertical color bar with min-to-max labels, and measure how wide
 * that bar and its labels are for layout. The bar and the measurement use the same marker text, so
 * a width computed with the same decimal, min and max fits what drawColorBar paints.
 */
package GUIModule;

import Util.UtilMath;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public abstract class ColorGradient {
	private static final int F=255;
	private static final boolean ALTERNATIVE_COLOR_SCHEME=false;
	/**
	 * Goes from red to green with alpha 0x40; a negative intensity gives opaque black. With the
	 * 0~1->0~F mapping, 0.5 gives x=127, so red is 128 and green is 127.
	 */
	private static class RGScheme extends ColorGradient{
		/**
		 * Red: FF 00 00, Green: 00 FF 00
		 */
		@Override
		public int getARGB(double intensity) {
			int argb=0xff000000;
			if(intensity>=0) {
				int x=(int)UtilMath.map(intensity, 0, 1, 0, F);//0~1->0~F
				argb=0x40000000|((F-x)<<16)|(x<<8);
			}
			return argb;
		}
	}
	private static class RYGScheme extends ColorGradient{
		/**
		 * Red: FF 00 00, Yellow: FF FF 00, Green: 00 FF 00
		 */
		@Override
		public int getARGB(double intensity) {
			int BASE_COUNT=2;
			int DEFAULT_RGB=0xff000000;
			int DEFAULT_ALPHA=0x40000000;
			int argb=DEFAULT_RGB;
			int r=0,g=0,b=0;
			if(intensity>=0) {
				int x=(int)UtilMath.map(intensity, 0, 1, 0, F*BASE_COUNT);//0~1->0~(F x 2)
				// k picks the segment, z is the position inside it and w is its complement. For
				// 0.75, x=382 gives k=1, z=127 and w=128, so red is 128 and green is 255. Only
				// intensity 1 reaches case 2, which is pure green.
				int k=x/F;
				int z=x-F*k;
				int w=F-z;
				argb=DEFAULT_ALPHA;
				switch(k) {
				case 0: r=F;g=z;b=0;break;
				case 1: r=w;g=F;b=0;break;
				case 2: g=F;break;
				}
				argb|=(r<<16)|(g<<8)|b;
			}
			return argb;
		}
	}
	private static class RainbowScheme extends ColorGradient{
		private int defaultAlpha;
		public RainbowScheme(int defaultAlpha) {
			this.defaultAlpha=defaultAlpha;
		}
		@Override
		public int getARGB(double intensity) {
			intensity=UtilMath.cap(intensity, 0, 1);//cap 0~1
			int BASE_COUNT=5;
			// Both values are only the alpha byte, so a negative intensity gives black at the
			// chosen alpha.
			int DEFAULT_RGB=defaultAlpha<<24;
			int DEFAULT_ALPHA=defaultAlpha<<24;
			int argb=DEFAULT_RGB;
			int r=0,g=0,b=0;
			if(intensity>=0) {
				int x=(int)UtilMath.map(intensity, 0, 1, 0, F*BASE_COUNT);//0~1->0~(F x 5)
				int k=x/F;
				int z=x-F*k;
				int w=F-z;
				argb=DEFAULT_ALPHA;
				switch(k) {
				case 0:r=F;g=z;b=0;break;
				case 1:r=w;g=F;b=0;break;
				case 2:r=0;g=F;b=z;break;
				case 3:r=0;g=w;b=F;break;
				case 4:r=z;g=0;b=F;break;
				// Only x=1275, that is intensity 1, lands here and gives magenta after red,
				// yellow, green, cyan and blue.
				case 5:r=F;g=0;b=F;break;
				}
				argb|=(r<<16)|(g<<8)|b;
			}
			return argb;
		}
	}
	private static class SeamlessRainbowScheme extends ColorGradient {
		@Override
		public int getARGB(double intensity) {
			intensity=UtilMath.cap(intensity, 0, 1);//cap 0~1
			int BASE_COUNT=6;
			int DEFAULT_RGB=0xff000000;
			int DEFAULT_ALPHA=0xff000000;
			int argb=DEFAULT_RGB;
			int r=0,g=0,b=0;
			if(intensity>=0) {
				// The top of the range is F*6-1=1529, so k stays within 0..5. At x=1529, k=5,
				// z=254 and w=1, which gives red 255 and blue 1. The end is nearly red again, so
				// both ends of the gradient meet.
				int x=(int)UtilMath.map(intensity, 0, 1, 0, F*BASE_COUNT-1);//0~1->0~(F x 6 - 1)
				int k=x/F;
				int z=x-F*k;
				int w=F-z;
				argb=DEFAULT_ALPHA;
				switch(k) {
				case 0:r=F;g=z;b=0;break;
				case 1:r=w;g=F;b=0;break;
				case 2:r=0;g=F;b=z;break;
				case 3:r=0;g=w;b=F;break;
				case 4:r=z;g=0;b=F;break;
				case 5:r=F;g=0;b=w;break;
				}
				argb|=(r<<16)|(g<<8)|b;
			}
			return argb;
		}
	}
	private static class AlternativeRainbowScheme extends ColorGradient {
		private int defaultAlpha;
		public AlternativeRainbowScheme(int defaultAlpha) {
			this.defaultAlpha=defaultAlpha;
		}
		@Override
		public int getARGB(double intensity) {
			intensity=UtilMath.cap(intensity, 0, 1);//cap 0~1
			int DEFAULT_RGB=defaultAlpha<<24;
			int DEFAULT_ALPHA=defaultAlpha<<24;
			int argb=DEFAULT_RGB;
			if(intensity>=0) {
				int index=(int)UtilMath.map(intensity, 0, 1, 0, AlternativeColorMatrix.size()-1);
				int rgb=AlternativeColorMatrix.get(index);
				// Keeps only the RGB bits of the table entry, so the alpha always comes from
				// defaultAlpha.
				rgb&=0x00ffffff;
				argb=DEFAULT_ALPHA|rgb;
			}
			return argb;
		}
	}
	
	public abstract int getARGB(double intensity);
	
	/**
	 * RG and RYG have no fields, so one shared instance each is enough. The rainbow factories
	 * build a new object on each call because RainbowScheme carries its own alpha.
	 */
	private static ColorGradient singletonRGScheme=new RGScheme();
	private static ColorGradient singletonRYGScheme=new RYGScheme();
	public static ColorGradient getRGScheme() {
		return singletonRGScheme;
	}
	public static ColorGradient getRYGScheme() {
		return singletonRYGScheme;
	}
	public static ColorGradient getRainbowScheme(int defaultAlpha) {
		if(ALTERNATIVE_COLOR_SCHEME)
			return new AlternativeRainbowScheme(defaultAlpha);
		return new RainbowScheme(defaultAlpha);
	}
	public static ColorGradient getSeamlessRainbowScheme() {
		return new SeamlessRainbowScheme();
	}

	private static final int COLOR_BAR_WIDTH=30;
	private static final int COLOR_BAR_FONT_SIZE=16;
	private static final int COLOR_BAR_MARKER_COUNT=10;
	private static final Font COLOR_BAR_FONT=new Font("ARIAL", Font.PLAIN, COLOR_BAR_FONT_SIZE);
	private String getColorBarMarkerText(int i, int decimal, double min, double max) {
		double value=UtilMath.map(1.0*i/COLOR_BAR_MARKER_COUNT, 0, 1, min, max);
		// For decimal=2 the pattern becomes " %.2f", so min 0, max 10 and i=5 give " 5.00". The
		// ">" suffix marks the bottom label and "<" marks the top.
		String text=String.format(" %%.%df", decimal).formatted(value);
		if(i==0)text+=">";
		else if(i==COLOR_BAR_MARKER_COUNT)text+="<";
		return text;
	}
	public void drawColorBar(Graphics g,int x,int y,int h, int decimal, double min, double max) {
		int marginY=COLOR_BAR_FONT_SIZE;
		for(int i=marginY;i<h-marginY;i++) {
			// Row marginY gets intensity 0 and the last row gets just under 1. Drawing at y+h-i-1
			// puts low values at the bottom. new Color(int) ignores the alpha byte, so the bar is
			// painted opaque.
			int argb=getARGB(1.0*(i-marginY)/(h-2*marginY));
			g.setColor(new Color(argb));
			g.fillRect(x, y+h-i-1, COLOR_BAR_WIDTH, 1);
		}
		g.setColor(Color.BLACK);
		g.drawRect(x,y+marginY,COLOR_BAR_WIDTH,h-2*marginY);
		g.setColor(Color.WHITE);
		g.setFont(COLOR_BAR_FONT);
		for(int i=0;i<=COLOR_BAR_MARKER_COUNT;i++) {
			String text=getColorBarMarkerText(i,decimal,min,max);
			// Labels are spaced one tenth of the bar height apart and shifted half a font size
			// down so each one sits on its tick.
			g.drawString(text,x+COLOR_BAR_WIDTH ,y+h-marginY+COLOR_BAR_FONT_SIZE/2-i*(h-2*marginY)/COLOR_BAR_MARKER_COUNT);
		}
	}
	public int computeMaxColorBarTextEndX(int decimal, double min, double max) {//measured in an offscreen image
		// A 1x1 image supplies font metrics without needing a visible component.
		BufferedImage offscreenImage=new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics g = offscreenImage.getGraphics();
		g.setFont(COLOR_BAR_FONT);
		String text;
		int textWidth;
		int maxTextWidth=0;
		for(int i=0;i<=COLOR_BAR_MARKER_COUNT;i++) {
			text=getColorBarMarkerText(i,decimal,min,max);
			textWidth=g.getFontMetrics().stringWidth(text);
			if(maxTextWidth<textWidth)maxTextWidth=textWidth;
		}
		return COLOR_BAR_WIDTH+maxTextWidth;
	}
}

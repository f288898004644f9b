/*
 * Draws a string in the default typeface as white anti-aliased text into an ARGB_8888 bitmap sized
 * to it, and passes the size and raw pixel bytes to nativeInitBitmapDC. createTextBitmap returns 1
 * once the pixels are handed over. It returns 0 for an empty size or any exception.
 */
package com.android.gbox3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Typeface;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GMFontBitmap 
{
	/**
	 * The font name is not read; every paint uses Typeface.DEFAULT at the given size.
	 */
	static private Paint newPaint(String pFontName, int pFontSize)
	{
		Paint paint = new Paint();
		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(pFontSize);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextAlign(Paint.Align.LEFT);
		return paint;
	}
	
	public static int createTextBitmap(final String pString,
			final int pFontSize) {
		try {
			// 创建画笔
			final Paint paint = GMFontBitmap.newPaint("", pFontSize);
			final FontMetricsInt fontMetric = paint.getFontMetricsInt();
			final int WIDTH = (int) Math.ceil(paint.measureText(pString, 0,
					pString.length()));
			// Height spans the font's top-to-bottom extent rather than this string's glyphs, so
			// all strings at one size get the same height.
			final int HEIGHT = (int) Math.ceil(fontMetric.bottom
					- fontMetric.top);
			// An empty string measures 0 wide and returns 0 before any bitmap is made.
			if (WIDTH < 1 || HEIGHT < 1) {
				return 0;
			}
			Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The baseline is placed at -top (top is negative), so the font's highest point lands
			// on row 0.
			canvas.drawText(pString, 0,
					-fontMetric.top, paint);

			byte[] pixels = getPixels(bitmap);
			if (pixels != null) {
				nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(),
						pixels);
				return 1;
			}
		} catch (Exception e) {
			Log.e("GMFontBitmap", "createTextBitmap err:" + e.toString());
		}

		return 0;
	}
	
	/**
	 * 取字体位图
	 * 
	 * @param bitmap
	 * @return byte[]
	 */
	private static byte[] getPixels(Bitmap bitmap) {
		// 32位
		byte[] buf = null;
		if (bitmap != null) {
			// Four bytes per ARGB_8888 pixel: a 20 by 10 bitmap needs 800 bytes.
			buf = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
			ByteBuffer imagePixelBuffer = ByteBuffer.wrap(buf);
			imagePixelBuffer.order(ByteOrder.nativeOrder());
			bitmap.copyPixelsToBuffer(imagePixelBuffer);
		}
		return buf;
	}
	
	private native static void nativeInitBitmapDC( int pwidth, int pheight, byte[] pPixels );
}

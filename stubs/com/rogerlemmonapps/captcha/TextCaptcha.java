// Stand-in for a small captcha library (not served by any registry here): random characters drawn skewed and over noise lines on a bitmap.
package com.rogerlemmonapps.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.security.SecureRandom;
import java.util.Random;

public class TextCaptcha extends Captcha {

	/**
	 * Only the mixed letters-and-digits option exists in this stub, unlike the captcha library,
	 * whose TextOptions also offers choices such as digits only or letters only.
	 */
	public enum TextOptions {
		NUMBERS_AND_LETTERS("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");

		final String characters;

		TextOptions(String characters) {
			this.characters = characters;
		}
	}

	private final Random random = new SecureRandom();

	public TextCaptcha(int width, int height, int length, TextOptions options) {
		StringBuilder text = new StringBuilder(length);
		for (int n = 0; n < length; n++) {
			text.append(options.characters.charAt(random.nextInt(options.characters.length())));
		}
		answer = text.toString();
		image = draw(width, height);
	}

	private Bitmap draw(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(2);
		for (int n = 0; n < 8; n++) {
			paint.setColor(randomDarkColor());
			canvas.drawLine(random.nextInt(width), random.nextInt(height),
					random.nextInt(width), random.nextInt(height), paint);
		}
		// One cell per character, the text a little smaller than the cell and the image height.
		float cell = (float) width / answer.length();
		paint.setTextSize(Math.min(cell, height) * 0.8f);
		paint.setFakeBoldText(true);
		for (int n = 0; n < answer.length(); n++) {
			paint.setColor(randomDarkColor());
			paint.setTextSkewX(random.nextFloat() - 0.5f);
			float x = n * cell + cell * 0.1f;
			float y = height * 0.5f + paint.getTextSize() * 0.35f + (random.nextFloat() - 0.5f) * height * 0.2f;
			canvas.drawText(answer, n, n + 1, x, y, paint);
		}
		return bitmap;
	}

	private int randomDarkColor() {
		return Color.rgb(random.nextInt(128), random.nextInt(128), random.nextInt(128));
	}
}

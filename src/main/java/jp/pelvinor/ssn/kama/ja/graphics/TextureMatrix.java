/*
 * Helpers for resizing a Bitmap and for editing a 3×3 column-major float matrix used as a
 * texture-coordinate transform, with the scale on the diagonal (indices 0 and 4) and the
 * translation in the third column (indices 6 and 7).
 */
package jp.pelvinor.ssn.kama.ja.graphics;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class TextureMatrix {

	public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
		int width = origin.getWidth();
		int height = origin.getHeight();

		// Example: resizing 200×100 to 100×100 gives factors 0.5 and 1.0, and createBitmap with
		// filtering on smooths the result.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 縮小、拡大の比率を指定する
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);// 使用矩阵对象构造bitmap对象
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
				true);
		return newBM;
	}

	public static void setIdentity(float[] mat, int offset) {
		// The start index is offset times the array length, so for a 9-element array only offset 0
		// keeps every write in range.
		int offset_ = mat.length * offset;

		mat[0 + offset_] = 1.0f;
		mat[1 + offset_] = 0.0f;
		mat[2 + offset_] = 0.0f;
		mat[3 + offset_] = 0.0f;
		mat[4 + offset_] = 1.0f;
		mat[5 + offset_] = 0.0f;
		mat[6 + offset_] = 0.0f;
		mat[7 + offset_] = 0.0f;
		mat[8 + offset_] = 1.0f;
	}

	public static void setOffset(float[] mat, int offset, float offsetX,
			float offsetY) {
		int offset_ = mat.length * offset;

		mat[6 + offset_] = offsetX;
		mat[7 + offset_] = offsetY;

	}

	public static void setScale(float[] mat, int offset, float scaleX,
			float scaleY) {
		int offset_ = mat.length * offset;

		// Multiplies rather than assigns, so setIdentity must run first or scales compound;
		// setOffset assigns, so the two can run in either order.
		mat[0 + offset_] *= scaleX;
		mat[4 + offset_] *= scaleY;

	}
}

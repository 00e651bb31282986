/*
 * Static helpers for the round slider. Two of them convert dp and sp sizes to whole pixels, and
 * one rescales a bitmap to an exact width and height. Two overloads find the point on a circle at
 * a given angle, using screen coordinates where y grows downward, so angles run clockwise from the
 * positive x axis. The five-argument overload only adds start and sweep, wraps the sum with % 360
 * and hands it to the four-argument one.
 */
package com.callanor.roundSlider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * 常用工具类
 * 
 */
public class CommentUtil {

	/*
	 * dp转换成PX
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative results. For
		// example, 50dp at density 2.75 gives 137.5 + 0.5 = 138.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/*
	 * sp转换成PX
	 */
	public static int sp2px(Context context, float spValue) {
		// Same rounding as dip2px, but scaledDensity also includes the user's font-size setting.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);

	}

	/**
	 * 
	 * 图片转化，根据传入的目标宽高进行转化 <br>
	 * 
	 */
	public static Bitmap conversionBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 设置想要的大小
		float newWidth = targetWidth;
		float newHeight = targetHeight;

		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// Width and height are scaled independently, so the aspect ratio is not kept. A 100x50
		// source with target 50x50 gets factors 0.5 and 1.0.
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return newBitmap;
	}

	// 已知角度,半径,和圆心坐标,想要的结果是圆上点的x y坐标
	// 计算XY结果分四种情况(以圆心为直角,)
	//
	// ↑0 270
	// |
	// 180 ←-----→ 0
	// |
	// ↓180 90/
	/**
	 * @param circleCenterX
	 *            圆心X
	 * @param circleCenterY
	 *            圆心Y
	 * @param radius
	 *            半径
	 * @param startAge
	 *            开始扇形的角度
	 * @param sweepAge
	 *            扇形弧度角度
	 * @return
	 */
	public static PointF calcArcEndPointXY(float circleCenterX, float circleCenterY, float radius, float startAge, float sweepAge) {
		float angle = startAge + sweepAge;

		// Java's float % keeps the dividend's sign, so 270 + 120 = 390 becomes 30. A negative sum
		// stays negative and takes the first branch of the overload, where cos and sin still give
		// the right point.
		return calcArcEndPointXY(circleCenterX, circleCenterY, radius, angle % 360);
	}

	/**
	 * @param circleCenterX
	 *            圆心X
	 * @param circleCenterY
	 *            圆心Y
	 * @param radius
	 *            半径
	 * @param angle
	 *            扇形弧度角度
	 * @return
	 */
	public static PointF calcArcEndPointXY(float circleCenterX, float circleCenterY, float radius, float angle) {
		float valX = 0;
		float valY = 0;
		// Every branch below reduces to center + (cos a, sin a) * radius; the reference-angle
		// forms only change how the signs are applied. For example, angle 270 lands at (cx, cy -
		// radius), straight above the center on screen.
		float angleTemp = (float) (angle * Math.PI / (float) 180);
		if (angle < 90) {// 第四象限
			valX = circleCenterX + (float) Math.cos(angleTemp) * radius;
			valY = circleCenterY + (float) Math.sin(angleTemp) * radius;

		} else if (angle == 90) {// y 轴正方
			valX = circleCenterX;
			valY = circleCenterY + radius;

		} else if (angle > 90 && angle < 180) {// 第三象限
			angleTemp = (float) ((180 - angle) * Math.PI / (float) 180);

			valX = circleCenterX - (float) Math.cos(angleTemp) * radius;
			valY = circleCenterY + (float) Math.sin(angleTemp) * radius;
		} else if (angle == 180) {// x轴负方
			valX = circleCenterX - radius;
			valY = circleCenterY;

		} else if (angle > 180 && angle < 270) {// 第二象限
			angleTemp = (float) ((angle - 180) * Math.PI / (float) 180);

			valX = circleCenterX - (float) Math.cos(angleTemp) * radius;
			valY = circleCenterY - (float) Math.sin(angleTemp) * radius;
		} else if (angle == 270) {
			valX = circleCenterX;
			valY = circleCenterY - radius;

		} else {// 第一象限
			// Angles from 270 up reach this branch, including 360 or more when the method is
			// called directly. An angle of 360 gives angleTemp 0 and the point (cx + radius, cy).
			angleTemp = (float) ((360 - angle) * Math.PI / (float) 180);
			valX = circleCenterX + (float) Math.cos(angleTemp) * radius;
			valY = circleCenterY - (float) Math.sin(angleTemp) * radius;
		}

		PointF result = new PointF(valX, valY);
		return result;
	}

}

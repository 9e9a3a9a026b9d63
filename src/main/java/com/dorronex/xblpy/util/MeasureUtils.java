/*
 * Rescales every view below a given view by the shared X_DENSITY factor: adaptationLayer collects
 * the descendants, and scalParamFix multiplies each one's margins, padding, width, height and text
 * size. When either screen dimension is still 0, adaptationLayer first calls
 * AppConst.initScreenSize with the running UnityPlayerActivity.
 */
package com.dorronex.xblpy.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.dorronex.xblpy.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机像素与音板的像素转换
 */
public class MeasureUtils {
	
	public static int DEFAULT_SCREEN_WIDTH = 1080;		//手机画布宽度
	public static int DEFAULT_SCREEN_HEIGHT = 1920;		//手机画布高度
	public static int SCREEN_WIDTH = 0;					//手机精确宽度[修正值]
	public static int SCREEN_HEIGHT = 0;				//手机精确高度[修正值]
	/**
	 * The only factor used for scaling, applied to vertical lengths as well as horizontal ones.
	 */
	public static float X_DENSITY; 	////手机和音板子类绘制对象间自适应的放大[缩小]倍数
	public static float Y_DENSITY; 	////手机和音板子类绘制对象间自适应的放大[缩小]倍数
	
	/**
	 * 对一个View及子View进行自适应的布局调整。
	 * 声明Layout时记住不要设置填充和边界，以免布局微调出现错位
	 * @param view
	 */
	public static void adaptationLayer(View view) {
		LogUtil.d("music",SCREEN_WIDTH+","+SCREEN_HEIGHT+","+X_DENSITY+","+Y_DENSITY);
		// If the size is unknown and no UnityPlayerActivity instance exists, the tree is left
		// unscaled.
		if( (0 == SCREEN_WIDTH || 0 == SCREEN_HEIGHT)){
			if(null == UnityPlayerActivity.instance){
				return;
			}
			AppConst.initScreenSize(UnityPlayerActivity.instance);
		}

		// The passed view itself is not in the list, so only its descendants change. Scaling
		// compounds: running this twice on one tree multiplies lengths and text sizes twice.
		List<View> lv = getAllChildViews(view);
		for(View v : lv) {
			// 63: 边距、宽度、高度全部调整
			scalParamFix(v, 63);
		}
	}
	

	/**
	 * 
	 * @param v
	 * @return 取一个View下的所有子view元素
	 */
	public static List<View> getAllChildViews(View v) {
		List<View> allChildren = new ArrayList<View>();  
		if (v instanceof ViewGroup) {  
			ViewGroup vp = (ViewGroup) v;  
			// Depth-first pre-order: each child is added before its own descendants.
			for (int i = 0; i < vp.getChildCount(); i++) {  
				View viewchild = vp.getChildAt(i);  
				allChildren.add(viewchild);  
				allChildren.addAll(getAllChildViews(viewchild));  
			}  
		}  
		return allChildren;  
	}
	
	/**
	 * 像素转换
	 * @param n
	 * @return
	 */
	private static int getLength(final int n) {
		// 0 and the negative sentinels FILL_PARENT and WRAP_CONTENT pass through unchanged. Any
		// other positive length that would shrink below 1 becomes 1, otherwise it is truncated: 3
		// × 0.25 = 0.75 gives 1, and 10 × 1.45 = 14.5 gives 14.
		if (n == 0 || n == LayoutParams.FILL_PARENT || n == LayoutParams.WRAP_CONTENT)
			return n;
		float scaled = n * X_DENSITY;
		return (scaled < 1.0f) && (scaled > 0f) ? 1 : (int) scaled;
	}
	
	/**
	 * 布局调整
	 * @param v
	 * @param paramFlag
	 */
	public static void scalParamFix(final View v, final int paramFlag) {
		// The view's layout params must be MarginLayoutParams or the cast throws
		// ClassCastException. Flag bits are left 1, top 2, right 4, bottom 8, width 16 and height
		// 32; padding is scaled on every call regardless of flags.
		if (v == null)
			return;
		//调整v的布局边距
		MarginLayoutParams mlp = (MarginLayoutParams) v.getLayoutParams();
		//flag 左边
		if ((paramFlag & 1) == 1)
			mlp.leftMargin = getLength(mlp.leftMargin);
		//flag 右边
		if ((paramFlag & 4) == 4)
			mlp.rightMargin = getLength(mlp.rightMargin);
		//flag 上边
		if ((paramFlag & 2) == 2)
			mlp.topMargin = getLength(mlp.topMargin);
		//flag 下边
		if ((paramFlag & 8) == 8)
			mlp.bottomMargin = getLength(mlp.bottomMargin);
		//调整v的内边距
		v.setPadding(getLength(v.getPaddingLeft()), getLength(v.getPaddingTop()), getLength(v.getPaddingRight()), getLength(v.getPaddingBottom()));
		//flag 宽度
		if ((paramFlag & 16) == 16)
			mlp.width = getLength(mlp.width);
		//flag 高度
		if ((paramFlag & 32) == 32)
			mlp.height = getLength(mlp.height);

		// getTextSize returns pixels, so setting the size in COMPLEX_UNIT_PX scales the current
		// size: 30 px with X_DENSITY 0.5 becomes 15 px.
		if (v instanceof TextView) {
			TextView txt = (TextView) v;		///修改文字大小
			if (txt != null) {
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt.getTextSize() * X_DENSITY);
			}
		}
	}
	
	
}

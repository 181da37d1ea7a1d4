/*
 * Builds the byte sequences for printer commands as static methods, each returning a byte array. A
 * caller can concatenate these and pass them to an operator's writeData. Fixed commands are
 * literal arrays. Parameters are appended as single bytes with a (byte) cast, or as two bytes
 * through ByteUtil.intTo2BytesL, and ByteUtil.mergeBytes joins the pieces. Printer-setting
 * commands such as print width and battery level are produced by Command from keys and names in
 * Constants.
 */
package com.allavio.esc.constant;

import com.allavio.esc.utils.ByteUtil;
import com.allavio.udplibrary.constant.Command;

/**
 * 打印机命令
 */
public class PrinterCMD {
	/**
	 * 初始化
	 */
	public static byte[] getInitializeCMD() {
		return new byte[]{27, 64};
	}

	/**
	 * 进行页模式下的打印
	 */
	static public byte[] getPrintPageModeDataCMD() {
		return new byte[]{27, 12};
	}

	/**
	 * 清除页模式打印区域数据
	 */
	static public byte[] getClearPageModePrintAreaDataCMD() {
		return new byte[]{24};
	}

	/**
	 * 实时查询打印机状态
	 */
	static public byte[] getPrinterStatusCMD(int n) {
		// The (byte) cast keeps only the low 8 bits, so n = 260 sends 4.
		return new byte[]{16, 4, (byte) n};
	}

	/**
	 * 补打印ID
	 */
	public static byte[] getMissPrintIDCMD(int deviceId) {
		String id = String.format("", deviceId);
		byte[] cmd = new byte[]{};
		return ByteUtil.mergeBytes(cmd, id.getBytes());
	}

	/**
	 * 补打印结束
	 */
	public static byte[] getMissPrintEndCMD() {
		return new byte[]{};
	}

	/**
	 * 补打印清除
	 */
	public static byte[] getMissPrintCleanCMD() {
		return new byte[]{};
	}


	/**
	 * 对齐方式
	 */
	public static byte[] getAlignmentCMD(int alignment){
		return new byte[]{27, 97, (byte) alignment};
	}

	/**
	 * 打印并走纸n行
	 */
	public static byte[] getPrintAndFeedNLineCMD(int n) {
		// n is sent as one byte, so values above 255 wrap around, for example 256 becomes 0.
		return new byte[]{27, 100, (byte) n};
	}

	/**
	 * 选择页模式
	 */
	public static byte[] getSelectPageModeCMD() {
		return new byte[]{27, 76};
	}

	/**
	 * 在页面模式中指定打印区域
	 */
	public static byte[] getPageModePrintAreaCMD(int x, int y, int w, int h) {
		byte[] cmd = new byte[]{};
		// Each of x, y, w and h becomes two bytes through intTo2BytesL, appended in that order.
		return ByteUtil.mergeBytes(cmd, ByteUtil.intTo2BytesL(x), ByteUtil.intTo2BytesL(y), ByteUtil.intTo2BytesL(w), ByteUtil.intTo2BytesL(h));
	}

	/**
	 * 指定页模式的打印方向
	 */
	public static byte[] getPageModePrintDirectionCMD(int direction) {
		return new byte[]{27, 84, (byte) direction};
	}

	/**
	 * 在页模式下设置绝对打印位置
	 */
	public static byte[] getPageModeAbsolutePositionCMD(int x,int y) {
		byte[] cmd = new byte[]{};
		return ByteUtil.mergeBytes(cmd, ByteUtil.intTo2BytesL(x),cmd,ByteUtil.intTo2BytesL(y));
	}

	/**
	 * 定位（换页）
	 */
	public static byte[] getPositioningCMD() {
		return new byte[]{12};
	}

	/**
	 * 设置行距
	 */
	public static byte[] getLineSpaceCMD(int n) {
		return new byte[]{27, 51, (byte) n};
	}

	/**
	 * 选择字符代码页
	 */
	public static byte[] getPrinterCharacterCMD(int codePage) {
		return new byte[]{27, 116, (byte) codePage};
	}

	/**
	 * 设置打印字体样式
	 */
	public static byte[] getFontStyleCMD(int mode) {
		return new byte[]{27, 33, (byte) mode};
	}

	/**
	 * 设置打印字体大小倍数
	 */
	public static byte[] getFontMultiplierCMD(int scale) {
		return new byte[]{29, 33, (byte) scale};
	}

	/**
	 * 切纸
	 */
	public static byte[] getCutterPaperFeedingCMD(int cutterType, int n) {
		// cutterType 1 selects 66 and any other value selects 65. n follows as the fourth byte.
		return new byte[]{29, 86, cutterType == 1 ? (byte) 66 : (byte) 65, (byte) n};
	}

	/**
	 * 获取打印机序列号
	 */
	public static byte[] getPrinterSNCMD(){
		return new byte[]{};
	}

	/**
	 * 打印宽度（点数）
	 */
	public static byte[] getPrintWidth() {
		// Reads back the setting whose key is KEY_PRINT_WIDTH in two-byte form. Because that
		// constant is mutable, changing it changes which key is queried.
		return Command.getKey(ByteUtil.intTo2BytesL(Constants.KEY_PRINT_WIDTH), 1, 2);
	}

	/**
	 * 设置打印宽度（点数）
	 */
	public static byte[] setPrintWidthCMD(int width) {
		// width is sent as two bytes, so a value such as 384 dots, above a single byte's range,
		// still fits.
		return Command.setKey(ByteUtil.intTo2BytesL(Constants.KEY_PRINT_WIDTH), 1, ByteUtil.intTo2BytesL(width));
	}

	/**
	 * 打印完毕开关
	 */
	public static byte[] getPrintEndSwitchCMD(boolean switchOn) {
		return Command.setKey(ByteUtil.intTo2BytesL(Constants.KEY_PRINT_END), 1, new byte[]{});
	}

	/**
	 * 补打印开关
	 */
	public static byte[] getMissPrintSwitchCMD(boolean switchOn) {
		byte[] cmd = new byte[]{};

		return cmd;
	}

	public static byte[] getTurnWhiteCMD(boolean switchOn) {
		byte[] cmd = new byte[]{};

		return cmd;
	}

	/**
	 * 压缩字体（ESC M 1）；关时不发，addText 前面的 ESC ! 已选定字体
	 */
	public static byte[] getCompressFontCMD(boolean switchOn) {
		// Off yields an empty array, which adds nothing when merged into a larger command stream.
		return switchOn ? new byte[]{27, 77, 1} : new byte[]{};
	}

	/**
	 * 获取当前打印机的电池量
	 */
	public static byte[] getPrinterQuantityCMD() {
		// The battery query is a parameter request named by Constants.BAT_RATIO and built by
		// Command.
		return Command.getParameterCommand(Constants.BAT_RATIO);
	}

	/**
	 * 打印速度
	 */
	public static byte[] getPrintSpeedCMD(int n) {
		return new byte[]{};
	}

	/**
	 * 打印密度
	 */
	public static byte[] getPrintDensityCMD(int n) {
		return new byte[]{};
	}

	/**
	 * 设置条形码类型
	 */
	public static byte[] getBarCodeTypeCMD(int type) {
		return new byte[] {0x1D, 0x6B, (byte)type};
	}

	/**
	 * 设置条形码的宽度
	 */
	public static byte[] getBarCodeWidthCMD(int value) {
		// The barcode width, height and HRI position builders each send one value byte, so only
		// the low 8 bits of the argument are kept.
		return new byte[] {0x1D, 0x77, (byte)value};
	}

	/**
	 * 设置条形码高度
	 */
	public static byte[] getBarCodeHeightCMD(int value) {
		return new byte[] {0x1D, 0x68, (byte)value};
	}

	/**
	 * 选择条形码HRI字符的打印位置
	 */
	public static byte[] getBarCodeHRIPositionCMD(int value) {
		return new byte[] {0x1D, 0x48, (byte)value};
	}

	/**
	 * 设置二维条形码QR SIZE
	 */
	public static byte[] getQRSizeOfModuleCMD(int size) {
		return new byte[]{};
	}

	/**
	 * 设置二维条形码QR数据内容的长度
	 */
	public static byte[] getQRDataLenCMD(int length) {
		byte[] cmd = new byte[]{};
		// The count sent is length + 3, so 10 data bytes give 13.
		return ByteUtil.mergeBytes(cmd, ByteUtil.intTo2BytesL(length+3), new byte[]{}); //字节数=长度+3个字节
	}

	/**
	 * 打印QR码
	 */
	public static byte[] getQREndCMD() {
		return new byte[]{};
	}

	/**
	 * 选择二维条形码QR的纠错级别
	 */
	public static byte[] getQRErrorLevelCMD (int errorLevel) {
		return new byte[]{};
	}

	/**
	 * 数据PDF417的长度指定
	 */
	public static byte[] getPDF417DataLenCMD(int length){
		byte[] cmd = new byte[]{};
		// Same length + 3 rule as the QR length, so 100 data bytes give 103, sent as two bytes.
		return ByteUtil.mergeBytes(cmd,ByteUtil.intTo2BytesL(length+3),cmd); //字节数=长度+3个字节
	}

	/**
	 * 打印PDF417（GS ( k, cn=48, fn=81）
	 */
	public static byte[] getPDF417EndCMD(){
		return new byte[]{0x1D,0x28,0x6B,0x03,0x00,0x30,0x51,0x30};
	}

	/**
	 * 双颜色的数据的长度指定
	 */
	public static byte[] getDoubleColorHeadCMD(int colorLen,int lineLen){
		byte[] cmd = new byte[]{};
		// colorLen comes first, then lineLen, each as two bytes.
		return ByteUtil.mergeBytes(cmd,ByteUtil.intTo2BytesL(colorLen),ByteUtil.intTo2BytesL(lineLen));
	}

	/**
	 * 左边距
	 */
	public static byte[] getLeftMarginCMD(int marginLeft){
		byte[] cmd=new byte[]{};
		// marginLeft goes out as two bytes, so margins above 255 dots still fit.
		return ByteUtil.mergeBytes(cmd,ByteUtil.intTo2BytesL(marginLeft));
	}

	/**
	 * PDF417高度
	 */
	public static byte[] getPDF417HeightCMD(int value){
		byte[] cmd = new byte[]{};
		return  cmd;
	}

	/**
	 * PDF417宽度
	 */
	public static byte[] getPDF417WidthCMD(int value){
		byte[] cmd = new byte[]{};
		return  cmd;
	}

	/**
	 * PDF417列数
	 */
	public static byte[] getPDF417ColumnsCMD(int value){
		byte[] cmd = new byte[]{};
		return  cmd;
	}

	/**
	 * PDF417行数
	 */
	public static byte[] getPDF417RowsCMD(int value){
		byte[] cmd = new byte[]{};
		return  cmd;
	}

	/**
	 * PDF417选项
	 */
	public static byte[] getPDF417OptionsCMD(int value){
		byte[] cmd = new byte[]{};
		return  cmd;
	}

	/**
	 * PDF417模式
	 */
	public static byte[] getPDF417ModeCMD(int errorLevelMode,int errorLevel){
		// errorLevelMode and errorLevel are appended as the last two bytes, each cut to 8 bits.
		return new byte[]{0x1D,0x28,0x6B,0x04,0x00,0x30,0x45,(byte)errorLevelMode,(byte)errorLevel};
	}

	/**
	 * 蜂鸣器
	 */
	public static byte[] getBeepBuzzerCMD(int m,int t1,int t2){
		// m, t1 and t2 are the last three bytes, in that order, each cut to 8 bits.
		return new byte[]{0x1B,0x28,0x41,0x05,0x00,0x61,0x64,(byte)m,(byte)t1,(byte)t2};
	}

	/**
	 * 钱箱（x=0/1）
	 */
	public static byte[] getOpenCashDrawerCMD(int x){
		if(x==0)
			return new byte[]{};
		if(x==1)
			return new byte[]{};
		else
			return new byte[]{};
	}
}

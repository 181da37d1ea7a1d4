/*
 * Converts an Android Bitmap into monochrome printer raster bytes built around the 0x1d 0x76 0x30
 * raster command. printDataFormat first reduces the bitmap to one bit per pixel using the method
 * chosen by halftoneMode, then packages the bits according to compressMode. Each of the three
 * reduction methods stores the row width in bytes in bitmapWidth and the row count in
 * printDataHeight. packRasterStrips and addRasterHeader read those fields later, so they must run
 * after the reduction on the same instance. minColumn and maxColumn accumulate across rows and are
 * cleared by packImageBlocks, while binaryThreshold is static and shared by all instances.
 */
package com.allavio.esc.printer;

import LZO_Compress.LZOCompress;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.allavio.esc.log.Log;

import java.util.ArrayList;
import java.util.List;

public class PrinterDataCore {

    /**
     * 二值化阈值
     */
    public static int binaryThreshold = -1;

    /**
     * 图像宽度
     */
    public int bitmapWidth = 0;

    /**
     * 图像高度
     */
    public int printDataHeight = 0;

    /**
     * 二值化算法
     */
    public byte halftoneMode = 1;

    /**
     * 数据处理策略
     */
    public byte scaleMode = 0;

    /**
     * 压缩算法
     */
    public byte compressMode = 0;

    /**
     * 非空白数据的最小列
     */
    private int minColumn = 0;

    /**
     * 非空白数据的最大列
     */
    private int maxColumn = 0;

    /**
     * 根据像素信息返回像素点的高度
     *
     * @param width  图像宽度
     * @param oldW   原图宽度
     * @param oldH   原图高度
     * @return 图像高度
     */
    public static int getHeight( int width, int oldW, int oldH ) {
        // Scales oldH by the same ratio as width to oldW and truncates toward zero; e.g. width
        // 384, oldW 768, oldH 1000 gives 500.
        return (int)( oldH * ((double)width / oldW) );
    }

    /**
     * 拼接数据
     *
     * @param width  图片宽度
     * @param height 图片高度
     * @param imageData 数据
     * @return 拼接后数据
     */
    private byte[] addCompressedHeader( byte imageData[], int width, int height ) {
        // Builds a 12-byte header: four command bytes, width and height each split into low and
        // high bytes, then the payload length as 4 little-endian bytes. Only the fourth byte
        // differs from the 8-byte header in addPrintNVImage.
        try {
            byte data[] = new byte[imageData.length + 12];
            data[0] = 0x1d;
            data[1] = 0x76;
            data[2] = 0x30;
            data[3] = 0x30;
            // Low byte first: width 300 is written as 44 then 1. Values above 65535 lose their
            // upper bits when cast to byte.
            data[4] = (byte)( width % 256 );
            data[5] = (byte)( width / 256 );
            data[6] = (byte)( height % 256 );
            data[7] = (byte)( height / 256 );
            // The length field holds the size of imageData as passed in, which is the compressed
            // size when called from subcontractingLzo.
            byte[] pre = intTo4Bytes( imageData.length );
            for( int i = 0 ; i < pre.length ; i++ ) {
                data[i + 8] = pre[i];
            }
            for( int i = 0 ; i < imageData.length ; i++ ) {
                data[i + 12] = imageData[i];
            }
            return data;
        } catch( Exception e ) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 获得lzo压缩方式的数据
     *
     * @param data 元数据
     * @return 压缩方式的数据
     */
    private byte[] lzoCompress( byte[] data ) {
        // The output buffer is sized at twice the input, and outSize[0] is read back as the number
        // of bytes actually produced.
        byte[] outData = new byte[data.length * 2];
        int[] outSize = new int[1];
        new LZOCompress().lzoCompressData( data, data.length, outData, outSize, new byte[64000] );
        // Copies only the produced bytes, so the returned array is exactly outSize[0] long.
        byte[] newData = new byte[outSize[0]];
        for( int i = 0 ; i < outSize[0] ; i++ ) {
            newData[i] = outData[i];
        }

        return newData;
    }

    /**
     * 拼接数据
     *
     * @param width  图片宽度
     * @param height 图片高度
     * @param imageData 数据
     * @return 拼接后数据
     */
    public byte[] addPrintNVImage( byte imageData[], int width, int height ) {
        // Prefixes an 8-byte raster header with mode byte 0x00 and the caller's width and height,
        // each stored low byte first.
        try {
            byte data[] = new byte[imageData.length + 8];
            data[0] = 0x1d;
            data[1] = 0x76;
            data[2] = 0x30;
            data[3] = 0x00;
            data[4] = (byte)( width % 256 );
            data[5] = (byte)( width / 256 );
            data[6] = (byte)( height % 256 );
            data[7] = (byte)( height / 256 );
            for( int i = 0 ; i < imageData.length ; i++ ) {
                data[i + 8] = imageData[i];
            }
            return data;
        } catch( Exception e ) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将int类型转换为byte数组
     */
    public byte[] intTo4Bytes( int i ) {
        // Little-endian split: 0x01020304 becomes 04 03 02 01, and a negative value keeps its sign
        // bits in the last byte.
        byte[] targets = new byte[4];
        targets[0] = (byte)( i & 0xff );
        targets[1] = (byte)( i >> 8 & 0xff );
        targets[2] = (byte)( i >> 16 & 0xff );
        targets[3] = (byte)( i >> 24 & 0xff );
        return targets;
    }

    /**
     * 获得按照指定格式转换的数据
     *
     * @return 按照指定格式转换的数据
     */
    public byte[] printDataFormat( Bitmap bmp, int threshold ) {
        // Any exception thrown by the conversion or packaging steps is caught here, and the method
        // returns null.
        try {
            byte[] data = null;
            // The chosen method also sets bitmapWidth and printDataHeight, which the compressMode
            // 0 and 1 branches read. A halftoneMode other than 0, 1 or 2 leaves data null.
            if( halftoneMode == 1 ) {
                data = ditherFloydSteinberg( bmp, threshold );
            } else if( halftoneMode == 0 ) {
                data = convertToMonoBits( bmp, threshold );
            } else if( halftoneMode == 2 ) {
                data = ditherOrdered( bmp, threshold );
            }

            // Mode 0 uses density 200, so blank-row feeds are computed at 8 dots per millimetre.
            if( compressMode == 0 ) {
                data = packRasterStrips( data, 200 );
            } else if( compressMode == 1 ) {
                // Mode 1 wraps the whole image in a single header, with no blank-row trimming and
                // no 2300-row splitting.
                data = addRasterHeader( data );
            } else if( compressMode == 2 ) {
                // 直接返回原始数据
            } else if( compressMode == 3 ) {
                // Same steps as lzoCompress, but it also logs the compressor's return value and
                // adds no header.
                byte[] outData = new byte[data.length * 2];
                int[] outSize = new int[1];
                int ret = new LZOCompress().lzoCompressData( data, data.length, outData, outSize, new byte[64000] );
                Log.logcat( "lzo：" + outSize[0] + "outData:" + outData.length + "result:" + ret );
                byte[] newData = new byte[outSize[0]];
                for( int i = 0 ; i < outSize[0] ; i++ ) {
                    newData[i] = outData[i];
                }

                return newData;
            }
            // Mode 2 and any unrecognized compressMode both reach this line and return the bit
            // data as produced.
            return data;
        } catch( Exception e ) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compresses first and then prefixes the 12-byte header, so the header's length field equals
     * the compressed size rather than the raw size.
     */
    public byte[] subcontractingLzo( byte[] data, int width, int height ) {
        byte[] compress = lzoCompress( data );//压缩后数据
        compress = addCompressedHeader( compress, width, height );
        return compress;
    }

    /**
     * Dithering mesimage to a monochome bitmap using Floyd Steinberg algorithm
     *
     * @param bitmap         sourec bitmap data
     * @param binaryValueOff Addition data to increase print black strength
     * @return dithered bitmap
     */
    private byte[] ditherFloydSteinberg( Bitmap bitmap, int binaryValueOff ) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] bwbuf;
        try {
            bwbuf = null;
            // Rounds up to whole bytes per row: width 100 gives 13 bytes, and the last byte uses
            // only its top 4 bits.
            bitmapWidth = ((width + 7) >> 3);
            printDataHeight = height;

            int depth = width * height;
            int[] pixels = new int[depth];
            int[] errorArray = new int[depth];

            bitmap.getPixels( pixels, 0, width, 0, 0, width, height );
            for( int i = 0 ; i < depth ; i++ ) {
                int clr = pixels[i];
                // Weighted luminance of the pixel; the alpha channel is ignored.
                int grey = (int)( 0.29891 * Color.red( clr ) + 0.58661 * Color.green( clr ) + 0.11448 * Color.blue( clr ) );
                // The cast binds before the mask, so the value is truncated to a byte and read
                // back as 0..255.
                grey = (byte) grey & 0xFF;
                // A larger offset lowers the grey value, which pushes more pixels below the black
                // cut-off.
                grey = grey - binaryValueOff;
                errorArray[i] = grey;
            }
            for( int line = 0 ; line < height ; line++ ) {
                int cursor = width * line;
                for( int pixel = 0 ; pixel < width ; pixel++ ) {
                    float error = 0;

                    // Values above 128 become white (255) and the rest become black (0). The
                    // difference between the old and new value is the error that gets spread to
                    // neighbours.
                    if( errorArray[cursor] > 128 ) {
                        // white, gerneral one, do as ordinary
                        error = errorArray[cursor] - 255;
                        errorArray[cursor] = 255;

                    } else {
                        error = errorArray[cursor] - 0;
                        errorArray[cursor] = 0;
                    }

                    // Spreads the error with weights 7/16 to the right, 3/16 below-left, 5/16
                    // below and 1/16 below-right. Each share is truncated toward zero, and
                    // neighbours outside the image are skipped.
                    if( pixel < (width - 1) )
                        errorArray[cursor + 1] += (int)(0.4375 * error);

                    if( line < (height - 1) ) {
                        // The lower-left share is skipped for pixel 0, which has no left neighbour.
                        if( pixel > 0 )
                            errorArray[cursor + width - 1] += (int)(0.1875 * error);

                        errorArray[cursor + width] += (int)(0.3125 * error);
                        if( pixel < (width - 1) )
                            errorArray[cursor + width + 1] += (int)(0.0625 * error);
                    }

                    cursor++;
                }
            }

            // After diffusion every cell is exactly 0 or 255, so the test below sets a bit only
            // for the pixels that were turned black.
            bwbuf = new byte[bitmapWidth * height];
            for( int line = 0 ; line < height ; line++ ) {
                int pixptr = width * line;
                int row = bitmapWidth * line;
                int value = 0;
                for( int pixel = 0 ; pixel < width ; ) {
                    int xi = pixel % 8;
                    // Black pixels set a bit, filling each byte from the most significant bit
                    // downward.
                    if( errorArray[pixptr++] <= 0x80 )
                        value |= (0x80 >> xi);
                    pixel++;
                    // A byte is written after 8 pixels or at the row's end, so a partial last byte
                    // keeps zeros in its low bits. For example, width 10 puts pixels 8 and 9 into
                    // the top two bits of the second byte.
                    if( 7 == xi || pixel == width ) {
                        bwbuf[row++] = (byte)value;
                        value = 0;
                    }
                }
            }
        } catch( Exception ex ) {
            bwbuf = null;
            ex.printStackTrace();
        }
        return bwbuf;
    }

    /**
     * Threshold method - Otsu method
     */
    public static int getThreshold( int[] data, int w, int h ) {
        // Every value in data must be in 0..255, since it is used directly as a histogram index.
        // total is taken from w and h, so it must match data.length.
        int[] histogram = new int[0x100];
        int total = w * h;

        int sum = 0;
        for( int i = 0 ; i < data.length ; i++ ) {
            sum += data[i];
            // sum is the total of all grey values and is used to get the mean of the pixels above
            // each candidate threshold.
            histogram[data[i]]++;
        }

        // assign 0 to background
        int cnb = 0;
        int smb = 0;
        int threshold = 0;
        double maxVariance = 0;

        // cnb and smb hold the count and grey sum of pixels at or below i, and cnf and smf hold
        // those above it.
        for( int i = 0 ; i < 0x100 ; i++ ) {
            smb += i * histogram[i];
            cnb += histogram[i];

            // Candidates below the darkest grey value present are skipped, since they leave the
            // lower class empty.
            if( 0 == cnb ) continue;

            // assign 1 to foreground
            int cnf = total - cnb;
            int smf = sum - smb;

            // Stops once no pixel lies above i. An image of one uniform grey hits this at its only
            // value before any variance is recorded, so it returns 0.
            if( 0 == cnf ) break;

            double w0 = (double) cnb / total;
            double u0 = smb * 1.0D / cnb;
            double u1 = smf * 1.0D / cnf;

            // Between-class variance w0·w1·(u0−u1)², where w1 = 1 − w0. The first i with the
            // largest value wins, because ties do not replace it.
            double v = w0 * (1 - w0) * (u0 - u1) * (u0 - u1);
            if( v > maxVariance ) {
                maxVariance = v;
                threshold = i;
            }
        }
        return threshold;
    }

    /*
     * 两值化图片
     */
    private byte[] convertToMonoBits( Bitmap bmp, int binaryValueOff ) {
        byte[] bwbuf = null;

        try {
            int w = bmp.getWidth();
            int h = bmp.getHeight();

            // 每行字节数按8像素对齐
            int alignedWidth = w;
            // Rounds the row up to a multiple of 8 pixels: w 100 becomes 104, giving bitmapWidth
            // 13.
            if( (w % 8) != 0 ) {
                alignedWidth = (w / 8 + 1) * 8;
            }

            printDataHeight = h;
            bitmapWidth = alignedWidth / 8;
            int newBuffDataSize = bitmapWidth * h;
            bwbuf = new byte[newBuffDataSize];

            int[] pixels;
            int pixelDataSize = w * h;
            pixels = new int[pixelDataSize];
            bmp.getPixels( pixels, 0, w, 0, 0, w, h );

            // This grey copy is only used to pick an automatic threshold. The bits below are
            // computed again from the bitmap row by row.
            for( int i = 0 ; i < pixelDataSize ; i++ ) {
                int clr = pixels[i];
                int grey = (int)(0.29891 * Color.red( clr ) + 0.58661 * Color.green( clr )
                    + 0.11448 * Color.blue( clr ));
                pixels[i] = (byte) grey & 0xFF;
            }

            // A static binaryThreshold of -1 selects the Otsu threshold computed from this image;
            // any other value is used as the cut-off as given.
            int threshold = 0;
            // 检测二值化算法
            if( binaryThreshold == -1 ) {
                threshold = getThreshold( pixels, w, h );
            } else {
                // 使用设定的阈值
                threshold = binaryThreshold;
            }

            for( int i = 0 ; i < bwbuf.length ; i++ ) {
                bwbuf[i] = 0;
            }

            // byteIndex is the output byte currently being filled, and bitPos is the 1-based bit
            // position inside it.
            int byteIndex = 0;
            for( int y = 0 ; y < h ; y++ ) {
                int[] pixelTemp = new int[w];
                int bitPos = 0;
                // Reads one row at a time from the bitmap rather than from the pixels array
                // computed above.
                bmp.getPixels( pixelTemp, 0, w, 0, y, w, 1 );
                for( int j = 0 ; j < w ; j++ ) {
                    bitPos++;
                    int color = pixelTemp[j];
                    // bitPos runs 1..8 within a byte; the ninth pixel moves byteIndex to the next
                    // output byte.
                    if( bitPos > 8 ) {
                        bitPos = 1;
                        byteIndex++;
                    }
                    // 跳过纯白像素
                    if( color == -1 ) {
                        // A colour of -1 is opaque white (all bits set), so its bit stays 0
                        // without computing grey. bitMask maps bitPos 1 to 0x80 and bitPos 8 to
                        // 0x01. A pixel whose grey is at or below the threshold becomes a black
                        // bit.
                        continue;
                    }
                    // do not flip the pixels
                    int bitMask = 1 << (8 - bitPos);
                    // to gray, the formula, lightness method
                    int grey = (int)(0.29891 * Color.red( color ) + 0.58661
                        * Color.green( color ) + 0.11448 * Color.blue( color ));

                    // to monor bmp
                    if( grey <= threshold ) {
                        // black
                        bwbuf[byteIndex] |= bitMask;
                    }
                }
                // Resets byteIndex to the start of the next output row, so any padding bytes at the
                // end of a row stay zero.
                byteIndex = bitmapWidth * (y + 1);
            }
        } catch( Exception ex ) {
            bwbuf = null;
            ex.printStackTrace();
        }
        return bwbuf;
    }

    /**
     * Walks the rows of the packed bits using bitmapWidth and printDataHeight from the last
     * conversion. Non-blank rows collect into blocks. A run of more than 24 all-zero rows that is
     * followed by a non-blank row becomes paper-feed commands, while shorter runs stay in the
     * image as blank rows. Blocks are packed every 100 rows, and each packed block is cropped to
     * its own column range.
     */
    private byte[] packRasterStrips( byte[] bwbuf, int density ) {
        try {
            int height = this.printDataHeight;
            int bytesPerRow = this.bitmapWidth;
            int blankRowCount = 0;
            List<byte[]> data = new ArrayList<>();
            List<byte[]> blocks = new ArrayList<byte[]>();
            // 临时存放空白行
            List<byte[]> blankRows = new ArrayList<byte[]>();
            // Each row is copied into its own newBuf, so the lists hold copies rather than views
            // into bwbuf.
            for( int j = 0 ; j < height ; j++ ) {
                boolean blankFlag = true;
                int offset = j * bytesPerRow;
                byte newBuf[] = new byte[bytesPerRow];

                int startIndex = 0;
                int endIndex = 0;
                for( int k = 0 ; k < bytesPerRow ; k++ ) {
                    byte oneByte = bwbuf[offset + k];
                    if( 0 != oneByte ) {
                        if( k == 0 ) {
                            startIndex = 0;
                        } else {
                            if( startIndex > endIndex ) {
                                startIndex = endIndex;
                            }
                        }
                        // endIndex ends as the index of the rightmost non-zero byte in the row.
                        endIndex = k;
                        blankFlag = false;
                    }
                    newBuf[k] = oneByte;
                }
                // Blank rows are held back until the next non-blank row, or the end of the image,
                // decides whether they are fed or printed.
                if( !blankFlag ) {
                    blankRowCount = blankRows.size();
                    // 是否累计了空白行
                    if( blankRowCount > 0 ) {
                        // 空白行超过24行时改为走纸
                        if( blankRowCount > 24 ) {
                            // 前面的数据块
                            if( blocks.size() > 0 ) {
                                data.add( packImageBlocks( blocks ) );
                            }
                            data.add( buildFeedHeaders( blankRows, density ) );
                            blocks = new ArrayList<byte[]>();
                        } else {
                            blocks.addAll( blankRows );
                        }
                        blankRows = new ArrayList<byte[]>();
                    }
                    // Recorded after the previous block is packed, as packing resets the range.
                    // minColumn 0 serves both as "not set yet" and as a real leftmost column, so
                    // any row starting at column 0 pins it to 0.
                    if( minColumn == 0 ) {
                        minColumn = startIndex;
                    } else {
                        minColumn = minColumn < startIndex ? minColumn : startIndex;
                    }
                    // maxColumn widens to the rightmost non-zero byte seen since the last pack;
                    // packImageBlocks crops every row to this width.
                    maxColumn = maxColumn >= endIndex ? maxColumn : endIndex;
                    blocks.add( newBuf );
                    // 计算该数据块
                    if( 100 == blocks.size() ) {
                        // Packing exactly at 100 rows resets the column range, so the next rows
                        // start a new range.
                        data.add( packImageBlocks( blocks ) );
                        blocks = new ArrayList<byte[]>();
                    }
                } else {
                    // Rows with every byte zero are set aside rather than added to the image.
                    blankRows.add( newBuf );
                }
            }

            // Trailing blank rows follow the same rule as above: more than 24 become feeds and
            // fewer are printed as image rows.
            blankRowCount = blankRows.size();
            // 处理末尾的空白行
            if( blankRowCount > 0 ) {
                // 空白行超过24行时改为走纸
                if( blankRowCount > 24 ) {
                    // 前面的数据块
                    if( blocks.size() > 0 ) {
                        data.add( packImageBlocks( blocks ) );
                    }
                    data.add( buildFeedHeaders( blankRows, density ) );
                } else {
                    blocks.addAll( blankRows );
                    data.add( packImageBlocks( blocks ) );
                }
            } else {
                // With no trailing blanks the remaining rows are still packed. An empty list gives
                // an empty array, since rowCount 0 allocates no bytes.
                data.add( packImageBlocks( blocks ) );
            }
            // Joins packed image blocks and feed commands in the order they were produced.
            return sysCopy( data );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 拼接空白行
     *
     * @param blankData 空白行数据
     */
    private byte[] buildFeedHeaders( List<byte[]> blankData, int density ) {
        // dotsPerMm is dots per millimetre: 8 at 200 dpi, 12 at 300; the feed amount is converted
        // from blank rows into feed units.
        int dotsPerMm = 8;
        // Any density other than 300 keeps 8 dots per millimetre.
        if( density == 300 ) {
            dotsPerMm = 12;
        }

        try {
            List<byte[]> feeds = new ArrayList<byte[]>();
            int blankSize = blankData.size();
            // 输入空白部分
            for( int i = 0 ; i < blankSize ; i = i + 30 * 8 ) {
                // Each entry is the three-byte command 0x1b 0x4a n. The loop steps through the
                // blank rows 240 at a time.
                byte[] head = { 0x1b, 0x4a, 0 };
                // Any chunk except the last uses the full 240, unscaled at either density. For
                // example, 500 rows at 200 give 240, 240, then 20. Exactly 240 remaining rows take
                // the scaled branch: 240 at 200 and 160 at 300.
                if( (blankSize - i) > 30 * 8 ) {
                    // 240个点是分割块，直接打印
                    head[2] = (byte)( 0xf0 );
                } else {
                    // The remaining rows are scaled by 64 / (8 * dotsPerMm); e.g. 100 rows at
                    // dotsPerMm 8 gives 100 feed units, at dotsPerMm 12 gives 66.
                    head[2] = (byte)( (blankSize - i) * 64 / (8 * dotsPerMm) );
                }
                feeds.add( head );
            }
            // Concatenated in order, giving three bytes per chunk.
            return sysCopy( feeds );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 拼接图像数据块
     *
     * @param data 数据块
     */
    private byte[] packImageBlocks( List<byte[]> data ) {
        try {
            // 2300行打印一块
            int newLineLen = this.maxColumn - this.minColumn + 1;
            // newLineLen is the cropped row width in bytes from minColumn to maxColumn, and
            // rowCount is the number of rows.
            int rowCount = data.size();

            // 循环打印
            int count = rowCount % 2300 > 0 ? rowCount / 2300 + 1 : rowCount / 2300;
            // Splits into chunks of at most 2300 rows, each preceded by an 8-byte header. For
            // example, 5000 rows give count 3 with blocks of 2300, 2300 and 400.
            byte buf[] = new byte[newLineLen * rowCount + count * 8];
            // 当前块的行数
            int blockRows = 0;
            // Byte 3 of each header is scaleMode, and the width field is the cropped width rather
            // than bitmapWidth.
            for( int i = 0, blockIndex = 0 ; i < rowCount ; i += 2300, blockIndex++ ) {
                // 处理超出分块
                if( i + 2300 < rowCount )
                //正常分块
                {
                    blockRows = 2300;
                } else {
                    blockRows = rowCount - i;
                }
                // Each block before this one holds 2300 rows and an 8-byte header.
                buf[i * newLineLen + blockIndex * 8 + 0] = 0x1d;
                buf[i * newLineLen + blockIndex * 8 + 1] = 0x76;
                buf[i * newLineLen + blockIndex * 8 + 2] = 0x30;
                buf[i * newLineLen + blockIndex * 8 + 3] = this.scaleMode;
                buf[i * newLineLen + blockIndex * 8 + 4] = (byte)( newLineLen % 256 );
                buf[i * newLineLen + blockIndex * 8 + 5] = (byte)( newLineLen / 256 );
                buf[i * newLineLen + blockIndex * 8 + 6] = (byte)( blockRows % 256 );
                buf[i * newLineLen + blockIndex * 8 + 7] = (byte)( blockRows / 256 );
                // Each row is copied starting at minColumn, so every row must be at least
                // maxColumn + 1 bytes long.
                for( int j = i ; j < rowCount ; j++ ) {
                    byte[] oneLine = data.get( j );
                    // 每行从最小列开始复制
                    System.arraycopy( oneLine, this.minColumn, buf, j * newLineLen + blockIndex * 8 + 8, newLineLen );
                }
            }

            // Clearing the range lets the next block collect its own columns. This only happens
            // when packing succeeds.
            this.minColumn = 0;
            this.maxColumn = 0;
            return buf;
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        return null;
    }

    private byte[] addRasterHeader( byte[] rasterData ) {
        try {
            // Uses the bitmapWidth and printDataHeight left by the last conversion, so it must run
            // after one of the three conversion methods.
            byte data[] = new byte[rasterData.length + 8];
            data[0] = 0x1d;
            data[1] = 0x76;
            data[2] = 0x30;
            data[3] = 0x00;
            data[4] = (byte)( this.bitmapWidth % 256 );
            data[5] = (byte)( this.bitmapWidth / 256 );
            data[6] = (byte)( this.printDataHeight % 256 );
            data[7] = (byte)( this.printDataHeight / 256 );
            for( int i = 0 ; i < rasterData.length ; i++ ) {
                data[i + 8] = rasterData[i];
            }
            return data;
        } catch( Exception e ) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @Description:有序抖动
     */

    private byte[] ditherOrdered( Bitmap bitmap, int binaryValueOff ) {
        // If the width is not a multiple of 8, the bitmap is stretched horizontally to the next
        // multiple. For example, w 100 becomes 104, and the height is unchanged.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        byte[] bwbuf;
        int whValue = w;
        bwbuf = null;
        int shift = 2;
        int oldh = h;
        if(w%8 != 0 ){
            whValue = (w+7)>>3;
            // whValue now holds bytes per row and is only used to compute this target width.
            bitmap = toBitmap(bitmap, 8*whValue, h);
        }
        w = bitmap.getWidth();
        h = bitmap.getHeight();

        // ordered dither parameter
        byte ditherMatrix[][] = new byte[][]{
            {24, 10, 12, 26, 35, 47, 49, 37}, {8, 0, 2, 14, 45, 59, 61, 51},
            {22, 6, 4, 16, 43, 57, 63, 53}, {30, 20, 18, 28, 33, 41, 55, 39},
            {34, 46, 48, 36, 25, 11, 13, 27}, {44, 58, 60, 50, 9, 1, 3, 15},
            {42, 56, 62, 52, 23, 7, 5, 17}, {32, 40, 54, 38, 31, 21, 19, 29}};
        // w is a multiple of 8 here, so every output byte holds 8 real pixels.
        bitmapWidth = ((w + 7) >> 3);
        printDataHeight = h;

        int depth = w * h;
        int[] pixels = new int[depth];
        int[] errorArray = new int[depth];

        // Grey is inverted so darker pixels get larger values, and a positive binaryValueOff adds
        // to every value, giving more black dots.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // 转换为反相灰度
        for (int i = 0; i < depth; i++) {
            int clr = pixels[i];
            int grey = (int) (0.29891 * Color.red(clr) + 0.58661 * Color.green(clr) + 0.11448 * Color.blue(clr));
            grey = (byte) grey & 0xFF;
            // Without an offset the value lies in 0..255, and shifting right by 2 brings it to
            // 0..63 for the comparison below.
            grey = 255 - grey + binaryValueOff;
            errorArray[i] = grey;
        }

        bwbuf = new byte[bitmapWidth * h];
        // d equals bitmapWidth, since w is already a multiple of 8.
        int d = (w + 7) / 8;
        for (int r = 0; r < oldh; r++) {
            int row = d * r;
            int cursor = w * r;
            for (int xcursor = 0; xcursor < w; ) {
                // A pixel becomes black when its shifted value is non-zero and at least the
                // ditherMatrix entry at (row mod 8, column mod 8). The eight repeated blocks fill
                // one byte from bit 7 down to bit 0.
                int c = errorArray[cursor] >> shift;
                if (c != 0 && c >= ditherMatrix[r & (8 - 1)][xcursor & (8 - 1)])
                    bwbuf[row] |= (byte)(1<<(7-0));
                xcursor++;
                cursor = w * r + xcursor;
                c = errorArray[cursor] >> shift;
                if (c != 0 && c >= ditherMatrix[r & (8 - 1)][xcursor & (8 - 1)])
                    bwbuf[row] |= (byte)(1<<(7-1));
                xcursor++;
                cursor = w * r + xcursor;
                c = errorArray[cursor] >> shift;
                if (c != 0 && c >= ditherMatrix[r & (8 - 1)][xcursor & (8 - 1)])
                    bwbuf[row] |= (byte)(1<<(7-2));
                xcursor++;
                cursor = w * r + xcursor;
                c = errorArray[cursor] >> shift;
                if (c != 0 && c >= ditherMatrix[r & (8 - 1)][xcursor & (8 - 1)])
                    bwbuf[row] |= (byte)(1<<(7-3));
                xcursor++;
                cursor = w * r + xcursor;
                c = errorArray[cursor] >> shift;
                if (c != 0 && c >= ditherMatrix[r & (8 - 1)][xcursor & (8 - 1)])
                    bwbuf[row] |= (byte)(1<<(7-4));
                xcursor++;
                cursor = w * r + xcursor;
                c = errorArray[cursor] >> shift;
                if (c != 0 && c >= ditherMatrix[r & (8 - 1)][xcursor & (8 - 1)])
                    bwbuf[row] |= (byte)(1<<(7-5));
                xcursor++;
                cursor = w * r + xcursor;
                c = errorArray[cursor] >> shift;
                if (c != 0 && c >= ditherMatrix[r & (8 - 1)][xcursor & (8 - 1)])
                    bwbuf[row] |= (byte)(1<<(7-6));
                xcursor++;
                cursor = w * r + xcursor;
                c = errorArray[cursor] >> shift;
                if (c != 0 && c >= ditherMatrix[r & (8 - 1)][xcursor & (8 - 1)])
                    bwbuf[row] |= (byte)(1<<(7-7));
                xcursor++;
                cursor = w * r + xcursor;
                // One output byte per 8 pixels, so row points at the next byte of the same line.
                row++;
            }
        }


        return bwbuf;
    }

    public static Bitmap toBitmap( Bitmap bitmap, int newWidth, int newHeight ) {
        // The new bitmap uses the source's config, and the source bitmap is left unchanged.
        Bitmap bm = Bitmap.createBitmap( newWidth, newHeight, bitmap.getConfig() );

        Canvas canvas = new Canvas( bm );

        Rect dest = new Rect( 0, 0, bm.getWidth(), bm.getHeight() );

        // A null source rectangle draws the whole source, scaled to fill dest, so the image is
        // stretched rather than padded.
        canvas.drawBitmap( bitmap, null, dest, null );

        return bm;
    }


    /**
     * 数组拷贝
     *
     * @param srcArrays 要拼接的数组列表
     * @return 拼接后的数组
     */
    public byte[] sysCopy( List<byte[]> srcArrays ) {
        // First pass sums the lengths so the result is allocated once. An empty list gives an
        // empty array.
        int len = 0;
        for( byte[] srcArray : srcArrays ) {
            len += srcArray.length;
        }
        byte[] destArray = new byte[len];
        int destLen = 0;
        // Copies in list order, with destLen marking where the next array starts.
        for( byte[] srcArray : srcArrays ) {
            System.arraycopy( srcArray, 0, destArray, destLen, srcArray.length );
            destLen += srcArray.length;
        }
        return destArray;
    }
}

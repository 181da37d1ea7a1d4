/*
 * Replacement for the outside LZO_Compress.LZOCompress class (not served by any registry): only the
 * member PrinterDataCore calls, handing on to org.anarres.lzo:lzo-core (LZO1X-1).
 */
package LZO_Compress;

import org.anarres.lzo.LzoAlgorithm;
import org.anarres.lzo.LzoCompressor;
import org.anarres.lzo.LzoLibrary;
import org.anarres.lzo.lzo_uintp;

public class LZOCompress {

    /**
     * Compresses in[0..inLen) into out as LZO1X; outSize[0] gets the compressed length. work is the
     * caller's scratch memory, which lzo-core does not need. Returns 0 (LZO_E_OK) or an LZO error.
     */
    public int lzoCompressData(byte[] in, int inLen, byte[] out, int[] outSize, byte[] work) {
        LzoCompressor compressor = LzoLibrary.getInstance().newCompressor(LzoAlgorithm.LZO1X, null);
        lzo_uintp outLen = new lzo_uintp(out.length);
        int ret = compressor.compress(in, 0, inLen, out, 0, outLen);
        outSize[0] = ret == 0 ? outLen.value : 0;
        return ret;
    }
}

/*
 * Reads a loop header from the asset afi/<name>.afi: a four-byte "AFIA" tag followed by three
 * little-endian 32-bit ints, kept in order as loopStart, loopEnd and totalLength. SoundPlayer
 * builds one for each track it loads and turns these values into millisecond loop points.
 */
package jp.pelvinor.ssn.kama.ja.audio;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AfiHeaderReader {
	long loopStart =  0;
	long loopEnd   =  0;
	long totalLength = 0;

	AfiHeaderReader() {
	}
	
	public AfiHeaderReader load(String fname, AssetManager assets) {
		int[] ret = new int[3];
		InputStream in = null;
		try{
			in = openAsset("afi/" + fname + ".afi", assets);
		
			byte[] buff = new byte[4];
			char[] chars = new char[4];
			in.read(buff, 0, buff.length );
			for(int i = 0; i < buff.length;i++) {
				chars[i] = (char)buff[i];
			}
			// A different tag, or a failure to open the asset, leaves all three values at 0.
			if(String.valueOf(chars).equals("AFIA")) {
				for(int i = 0; i < 3; i++) {
					buff = new byte[4];
					in.read(buff,0, buff.length);
					ByteBuffer vbuff = ByteBuffer.wrap(buff);
					vbuff.order(ByteOrder.LITTLE_ENDIAN);
					ret[i] = vbuff.getInt();
				}
			}
		} catch(IOException io) {
			io.printStackTrace();
		} catch(Exception ie) {
			ie.printStackTrace();
		} finally {
			if(in != null) {
				try {
				in.close();
				} catch(IOException io) {
					io.printStackTrace();
				}
			}
		}
		this.loopStart   = ret[0];
		this.loopEnd     = ret[1];
		this.totalLength = ret[2];
		
		return this;
	}
		
	public InputStream openAsset(String fname, AssetManager assets) throws IOException{
		return  assets.open(fname, AssetManager.ACCESS_STREAMING);
	}
	
}

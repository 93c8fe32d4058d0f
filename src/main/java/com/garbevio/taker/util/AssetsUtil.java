/*
 * Opens files bundled in the app's assets through an AssetManager, either as a raw stream that the
 * caller must close or read fully into a String.
 */
package com.garbevio.taker.util;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {

	
	public static InputStream getInputStream(AssetManager assetManager, String filePath) throws IOException{
		return assetManager.open(filePath);
	}
	
	public static String  getString(AssetManager assetManager, String filePath) throws IOException{
		
		InputStream inputStream = assetManager.open(filePath);  
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
        byte[] buf = new byte[1024];  
        int len;  
        // Copies in chunks of up to 1024 bytes until read returns -1, so an empty asset yields an
        // empty string.
        while ((len = inputStream.read(buf)) != -1) {  
           outputStream.write(buf, 0 , len);  
        }  
        outputStream.close();  
        inputStream.close();  
        
        // Decodes the collected bytes with the platform default charset.
        return outputStream.toString();
        
		
	}
}

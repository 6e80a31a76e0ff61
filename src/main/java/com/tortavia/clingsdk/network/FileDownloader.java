package com.tortavia.clingsdk.network;

import com.tortavia.clingsdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    private final String tag = FileDownloader.class.getSimpleName();

    public interface ProgressListener {
        void onStart();
        void onProgress(long value);
        void onComplete(byte[] result);
    }

    private ProgressListener listener = null;

    public FileDownloader() {
    }

    public InputStream openStream(String targetURL)  throws IOException {
        InputStream is;

        URL targetUrl = new URL(targetURL);
        HttpURLConnection connection = (HttpURLConnection)targetUrl.openConnection();
        int size = connection.getContentLength();
        is = connection.getInputStream();
        Logger.info(tag, String.format("Got file size: %d", size));
        return is;
    }

    public void setListener(ProgressListener listener)
    {
        this.listener = listener;
    }

    public byte[] readBytes(InputStream inputSteam) throws IOException {
        // This dynamically extends to take the bytes you read.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        long progress = 0;

        int nextValue = 0;
        try {
            while ((nextValue = inputSteam.read()) != -1) {
                byteBuffer.write(nextValue);
                progress += 1;
                if (listener != null)
                    listener.onProgress(progress);
            }
        } finally {
            inputSteam.close();
        }

        // This is the whole byte array you read.
        byte[] resultBytes = byteBuffer.toByteArray();

        // You may wanna close it as its job is done.
        byteBuffer.close();

        if (listener != null)
            listener.onComplete(resultBytes);

        return resultBytes;
    }

    public byte[] readBufferedBytes(InputStream inputStream) throws IOException {
        // This dynamically extends to take the bytes you read.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // This is storage to take the byte you read.
        byte[] buffer = new byte[2048];
        int count;
        long progress = 0;

        try {
            while ((count = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, count);
                progress += count;
                if (listener != null)
                    listener.onProgress(progress);
            }
        } finally {
            inputStream.close();
        }

        // This is the whole byte array you read.
        byte[] resultBytes = byteBuffer.toByteArray();

        // You may wanna close it as its job is done.
        byteBuffer.close();

        if (listener != null)
            listener.onComplete(resultBytes);

        return resultBytes;
    }
}

/*
 * Downloads one byte range of a file over HTTP and writes it into the save file at that range's
 * offset, reporting progress to a FileDownload after every read. The range is fixed by the block
 * size and a 1-based thread id. downLength tracks bytes already written, so a thread built with a
 * nonzero downLength resumes where the last one stopped. run retries a failed attempt up to
 * retrynum times with growing pauses. Callers poll isFinish, isConnectionError and getDownLength
 * for the outcome, and pause stops the read loop.
 */
package com.landevex.operationhandler;

import android.content.Context;

import com.landevex.util.Logger;
import com.landevex.util.NetUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadThread extends Thread
{
	private final static String TAG = "DownloadThread ";

	/** File to download. */
	private File saveFile;
	/** URL address to File. */
	private URL downUrl;
	/** Size of download part for this thread. */
	private long block;
	/** Index of this thread, used to compute its byte range. */
	private int threadId = -1;

	/** Downloaded bytes for this thread. */
	private long downLength;
	/** Thread finish flag. */
	private boolean finish = false;
	private boolean error = false;
	private boolean pause = false;
	/**
	 * Raised to 128K by the constructors when NetUtils reports Wi-Fi.
	 */
	private int buffersize = 16*1024;// 16K
	private int retrynum = 6;// 重试6次
	/** Thread connection state. */
	private boolean connectionError = false;
	/** Downloader wrapper. */
	private FileDownload downloader;

	private Context mContext;

	public DownloadThread(FileDownload downloader, URL downUrl, File saveFile,
			long block, long downLength, int threadId, Context mContext)
	{
		this.downUrl = downUrl;
		this.saveFile = saveFile;
		this.block = block;
		this.downloader = downloader;
		this.threadId = threadId;
		this.downLength = downLength;
		this.mContext = mContext;
		if(NetUtils.isWIFI(this.mContext)){
		    this.buffersize = 128*1024;// 128K
		}
		print(downUrl + "");
	}

	public DownloadThread(FileDownload downloader, URL downUrl, File saveFile,
			long block, Long downLength, int threadId, Context mContext)
	{
		this.downUrl = downUrl;
		this.saveFile = saveFile;
		this.block = block;
		this.downloader = downloader;
		this.threadId = threadId;
		// Unboxes the Long, so a null downLength throws NullPointerException here.
		this.downLength = downLength;
		this.mContext = mContext;
		if(NetUtils.isWIFI(this.mContext)){
			this.buffersize = 128*1024;// 128K
        }
		print(downUrl + "");
	}

	public boolean isConnectionError()
	{
		return connectionError;
	}

	public void pause()
	{
		pause = true;
	}

	/**
	 * Trims the URL and percent-decodes it as UTF-8; if decoding fails, the trimmed string is
	 * returned.
	 */
	public String geturl(String xurl)
	{
		String url = xurl.trim();
		// 解码试一下
		try {
			url = URLDecoder.decode(url, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 连接重试6次
	 */
	@Override
	public void run()
	{
		// A thread whose downLength already reaches block does nothing and leaves finish false.
		if (downLength < block){ // 未下载完成
			// The counter advances only in the catch block, so a successful attempt leaves via
			// break, and at most retrynum attempts are made in all.
			for (int i = 0; i < retrynum;) {
				DefaultHttpClient client = null;
				RandomAccessFile threadfile = null;
				try {
					HttpGet httpRequest = null;
					// The URL is sent as given, percent-encoding kept, also when resuming.
					String url = downUrl.toString();
					httpRequest = new HttpGet(url);
					HttpParams httpParameters = new BasicHttpParams();
					int timeoutConnection = 60*1000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					int timeoutSocket = 60*1000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					HttpProtocolParams.setUserAgent(httpParameters, "NTES Android");

					// 设置断点续传的开始位置
					long startPos = block * (threadId - 1) + downLength;
					// 设置断点续传的结束位置
					long endPos = block * threadId - 1;
					// With block 1000, threadId 2 and downLength 300, this asks for
					// bytes=1300-1999. The end stays at the range's last byte while the start
					// moves with progress.
					httpRequest.addHeader("Range", "bytes=" + startPos + "-"+ endPos);

					client = new DefaultHttpClient(httpParameters);
					// On a CMWAP connection, the request is routed through a fixed HTTP proxy.
					if (NetUtils.isCMWAP(mContext))
					{
						HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
						client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					}
					HttpResponse httpResponse = client.execute(httpRequest);
					// 判断是否支持断点续传
					int code = httpResponse.getStatusLine().getStatusCode();
					print("-------"+code);
					// Only a 206 writes data. Any other status is a failed attempt and is retried.
					if (code == HttpStatus.SC_PARTIAL_CONTENT) // 206
					{
						InputStream input = httpResponse.getEntity().getContent();
						print("Thread "+threadId+ "buffersize:"+buffersize);
						byte[] buffer = new byte[buffersize];
						threadfile = new RandomAccessFile(saveFile, "rw");// 申请文件
						// Writes land at this range's offset, past any bytes already written.
						threadfile.seek(startPos);

						while (true) {
							int temp = 0;
							temp = input.read(buffer);
							// Setting pause ends the loop after the current read, and the partial
							// progress stays in downLength.
							if (temp == -1 || pause) {
								break;
							}
							threadfile.write(buffer, 0, temp);
							downLength += temp;
							// The downloader is told the new length and asked to save its log
							// after every buffer, so the recorded progress follows each write.
							downloader.update(threadId, downLength);
							downloader.saveLogFile();// 把log文件写入到磁盘
							downloader.append(temp);// 累加总下载文件
							sleep(100);// 休眠0.1S
						}
						input.close();
						threadfile.close();
					}
					else
					{
						throw new IOException("Code=" + code);
					}
					finish = true;
					print("Thread " + threadId + " is Finish. Code=" + code);
					break;
				} catch (Exception e) {
					// 连接重试中错误
					i++;
					// After the last failed attempt, downLength becomes -1, and getDownLength then
					// reports that value.
					if (i == retrynum) {
						// 连接超时
						downLength = -1;
					}
					e.printStackTrace();
					try {
						// The pause grows with the attempt count, from 3 s up to 18 s, and it runs
						// even after the final failure.
						Thread.sleep(i * 3000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// Stays true once any attempt fails, even if a later retry succeeds.
					connectionError = true;// socket读取异常
				} finally {
					if (threadfile != null) {
						try {
							threadfile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (client != null) {
						// The client is shut down after every attempt, so each retry opens fresh
						// connections.
						client.getConnectionManager().shutdown();
						client = null;
					}
				}
			}
		}
	}

	private static void print(String msg)
	{
		Logger.i(TAG + msg);
	}

	public boolean isFinish()
	{
		return finish;
	}

	public boolean isError()
	{
		return error;
	}

	public long getDownLength()
	{
		return downLength;
	}

	public static void printResponseHeader(HttpURLConnection http)
	{
		Map<String, String> header = getHttpResponseHeader(http);
		for (Map.Entry<String, String> entry : header.entrySet())
		{
			// A null key, as HttpURLConnection gives for the status line, prints the value alone.
			String key = entry.getKey() != null ? entry.getKey() + ":" : "";
			print(key + entry.getValue());
		}
	}

	public static Map<String, String> getHttpResponseHeader(HttpURLConnection http)
	{
		Map<String, String> header = new LinkedHashMap<String, String>();
		// Walks header indexes until getHeaderField returns null. Insertion order is kept, and a
		// repeated header name keeps only its last value.
		for (int i = 0;; i++)
		{
			String mine = http.getHeaderField(i);
			if (mine == null)
			{
				break;
			}
			header.put(http.getHeaderFieldKey(i), mine);
		}
		return header;
	}

}

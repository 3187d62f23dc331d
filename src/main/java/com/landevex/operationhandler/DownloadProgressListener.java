/*
 * Callback interface reporting downloaded length with average speed, error text and exit time.
 */
package com.landevex.operationhandler;

public interface DownloadProgressListener
{
	public void onDownloadSize(long downloadLenght,long averageSpeed);
	public void onErrorListener(String errorInfo);
	public void onExitListener(long downloadTime);
}

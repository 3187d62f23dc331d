/*
 * Mutable holder with one getter and one setter per field. Nothing ties downloadsize to sumsize,
 * so code that computes a percentage must guard against a sumsize of 0.
 */
package com.landevex.operationhandler;

/**
 * One progress report of a download, as UpdateSoftWareService passes it to its handler.
 */
public class DownLoadBean {
	private long sumsize;
	private long downloadsize;
	private String title;
	private int autoid;

	public long getSumsize() {
		return sumsize;
	}

	public void setSumsize(long sumsize) {
		this.sumsize = sumsize;
	}

	public long getDownloadsize() {
		return downloadsize;
	}

	public void setDownloadsize(long downloadsize) {
		this.downloadsize = downloadsize;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAutoid() {
		return autoid;
	}

	public void setAutoid(int autoid) {
		this.autoid = autoid;
	}
}

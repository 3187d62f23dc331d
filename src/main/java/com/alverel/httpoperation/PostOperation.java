/*
 * POSTs the params list as a UTF-8 form body through the normal AbstractOperation flow. It also
 * offers postFile, a blocking multipart upload on the dispatcher's shared client that bypasses
 * operations and listeners.
 */
package com.alverel.httpoperation;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;

/**
 * An operation that POSTs form parameters to its URL.
 */
public class PostOperation extends AbstractOperation {
	private List<NameValuePair> params;

	public PostOperation(long id, String url, Class<? extends Handleable> handlerClass,
			OperationListener listener, List<NameValuePair> params) {
		super(id, url, handlerClass, listener);
		this.params = params;
	}

	@Override
	protected HttpUriRequest createRequest() throws IOException {
		HttpPost post = new HttpPost(url);
		// This runs on the worker thread inside run, so an encoding IOException from
		// UrlEncodedFormEntity becomes an onError callback rather than escaping.
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return post;
	}

	/**
	 * Uploads the multipart fields email, description and version, plus the file as debug_file
	 * when it exists. Blocks the calling thread. Throws IOException unless the server answers 200.
	 */
	public static void postFile(String url, String email, String description, String version,
			File file) throws IOException {
		// The text parts carry an explicit UTF-8 charset, so non-ASCII values in email or
		// description keep their characters.
		ContentType text = ContentType.create("text/plain", "UTF-8");
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.addTextBody("email", email, text);
		builder.addTextBody("description", description, text);
		builder.addTextBody("version", version, text);
		if (file != null && file.exists()) {
			// A null or missing file is skipped silently, and the upload still sends the three
			// text fields.
			builder.addBinaryBody("debug_file", file);
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		// Requires OperationDispatcher.init to have run; otherwise getInstance is null and this
		// line throws NullPointerException.
		HttpResponse response = OperationDispatcher.getInstance().getThreadSafeDefaultHttpClient()
				.execute(post);
		int status = response.getStatusLine().getStatusCode();
		// The body is drained before the status check so the connection goes back to the shared
		// pool even when the upload fails.
		EntityUtils.consume(response.getEntity());
		if (status != 200) {
			throw new IOException("upload failed, status " + status);
		}
	}
}

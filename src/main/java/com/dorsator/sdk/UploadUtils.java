/*
 * Sends one file as a multipart/form-data POST. Each parameter becomes a text part, then the file
 * follows as a binary part, and a closing boundary ends the body. The answer's body is kept in the
 * static responseStr, and the call returns the HTTP status or a negative code.
 */
package com.dorsator.sdk;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Posts a file as multipart/form-data with the signed parameters as text fields.
 */
class UploadUtils {
	/**
	 * Codes below zero index UploadFileTask's messages: -1 failed, -2 file missing.
	 */
	static final int RESULT_FAILED = -1;
	static final int RESULT_NO_FILE = -2;

	/**
	 * The body of the last answer, or "" when there was none.
	 */
	static String responseStr = "";

	/**
	 * Returns RESULT_NO_FILE before any connection when file is null or not a regular file,
	 * RESULT_FAILED on any IOException, and otherwise the status code, 4xx and 5xx included.
	 */
	static int postFileToURL(File file, String mimeType, URL url, String fieldName, Map<String, String> params) {
		// Cleared first so a failed or missing-file call never leaves the previous answer's body
		// behind.
		responseStr = "";
		if (file == null || !file.isFile()) {
			return RESULT_NO_FILE;
		}
		// Stripping the dashes from a random UUID gives a boundary the parts are unlikely to
		// contain. The same string is used in the header and in every delimiter.
		String boundary = "----GBUpload" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n").getBytes("UTF-8"));
					// String.valueOf writes a null value as the text "null" instead of failing.
					out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: "
					+ (mimeType == null ? "application/octet-stream" : mimeType) + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// The leading CRLF ends the file's bytes, and the two trailing dashes after the
			// boundary close the body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			// Statuses of 400 and above carry their body on the error stream. That stream may be
			// null, and the body is then skipped.
			InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (body != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(body, "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine strips line breaks, so a multi-line body is joined into one line.
					sb.append(line);
				}
				reader.close();
				responseStr = sb.toString();
			}
			SDKUtil.log("upload: " + status + " " + responseStr);
			return status;
		} catch (IOException e) {
			e.printStackTrace();
			return RESULT_FAILED;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

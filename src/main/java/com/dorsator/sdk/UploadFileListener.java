/*
 * Callback for UploadFileTask, given the result code as text and the response string.
 */
package com.dorsator.sdk;

abstract class UploadFileListener {
	public abstract String afterUpload(String status, String response);
}

/*
 * UI-thread callbacks for ExpansionSupporter.unZip: start, integer percent, and a success flag.
 */
package com.dorsator.sdk.expansion;

public abstract class UnzipListener {
    public abstract void onPreExecute();
    public abstract void onProgressUpdate(Integer progress);
    public abstract void onPostExecute(Boolean result);
}

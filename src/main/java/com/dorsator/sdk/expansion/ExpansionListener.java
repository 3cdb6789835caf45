/*
 * Callback that is handed an ExpansionSupporter instance.
 */
package com.dorsator.sdk.expansion;

public abstract class ExpansionListener {
    public abstract void after(ExpansionSupporter instance);
}

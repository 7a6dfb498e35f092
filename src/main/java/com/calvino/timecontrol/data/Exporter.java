/*
 * Common type for exports that take a Context and may throw IOException.
 */
package com.calvino.timecontrol.data;

import android.content.Context;

import java.io.IOException;

public interface Exporter {

  public String doExport(Context ctx) throws IOException;

}

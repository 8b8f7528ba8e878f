/*
 * Accepts files whose names contain the given part, except the exact part plus ".cls" and any name
 * ending ".cls_temp"; with part "s1", "s1.cls" is rejected but "s1x.cls" passes.
 */
package com.crashlytics.android;

import java.io.File;
import java.io.FilenameFilter;

final class SessionPartFilter
  implements FilenameFilter
{
  private String mNamePart;

  public SessionPartFilter(String namePart)
  {
    this.mNamePart = namePart;
  }

  public final boolean accept(File file, String name)
  {
    if (name.equals(this.mNamePart + ".cls"))
      return false;
    return (name.contains(this.mNamePart)) && (!name.endsWith(".cls_temp"));
  }
}

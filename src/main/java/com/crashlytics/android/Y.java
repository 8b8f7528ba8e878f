package com.crashlytics.android;

import java.io.File;
import java.io.FilenameFilter;

final class Y
  implements FilenameFilter
{
  private String a;

  public Y(String namePart)
  {
    this.a = namePart;
  }

  public final boolean accept(File file, String name)
  {
    // For the part "abc", "abc.cls" and "abc.cls_temp" are rejected, while "abc_1.cls" is
    // accepted.
    if (name.equals(this.a + ".cls"))
      return false;
    return (name.contains(this.a)) && (!name.endsWith(".cls_temp"));
  }
}

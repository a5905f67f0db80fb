/*
 * Holds the resource-key suffixes, the image path, button label keys, file extension and version
 * numbers shared by the editor classes. Because it extends LxConstants, implementing classes also
 * get those constants.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxConstants;

/** Constants shared by the editor classes.
 */

interface Constants extends LxConstants {
  public static final int VERSION_ID       = 2;
  public static final int REVISION_ID      = 0;
  public static final int RELEASE_ID       = 1;
  public static final String MESSAGE_SUFFIX    = "Message";
  public static final String IMAGE_SUFFIX      = "Image";
  public static final String POPUP_SUFFIX      = "Popup";
  public static final String ACTION_SUFFIX     = "Action";
  public static final String MNEMONIC_SUFFIX   = "Mnemonic";
  public static final String ACCEL_SUFFIX      = "Accelerator";
  /**
   * Uses slashes, as a resource path, not a dotted package name; IMAGE_PATH appends "/images/" to
   * it.
   */
  public static final String BASE_PACKAGE      = "com/gardaria/jloox/editor";
  public static final String IMAGE_PATH        = BASE_PACKAGE + "/images/";
  public static final String CLOSE_STR         = "closeLabel";
  public static final String APPLY_STR         = "applyLabel";
  public static final String REAPPLY_STR       = "reapplyLabel";
  public static final String UPDATE_STR        = "updateLabel";
  public static final String RESET_STR         = "resetLabel";
  public static final String TITLE_STR         = "title";
  public static final String BASE              = "JLooxMaker";
  /**
   * Null, not an empty string; actions pass it for two of their constructor arguments.
   */
  public static final String BLANK             = null;
  public static final String EXTENSION         = "jlx";
  /**
   * Concatenation runs left to right and becomes string concatenation at the first ".", so the ids
   * 2, 0, 1 give "2.0.1" rather than a sum.
   */
  public static final String VERSION           = VERSION_ID + "." + REVISION_ID + "." + RELEASE_ID;
  }

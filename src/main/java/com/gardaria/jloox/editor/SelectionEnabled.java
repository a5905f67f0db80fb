package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxComponent;

/**
 * Interface to implement by actions the status of which
 * depend on the current selection
 **/
interface SelectionEnabled {
  void recalcEnabled(LxComponent newSelectedObject);
} // end SelectionEnabled

package com.quabetra.letterpress.helper;

import com.quabetra.letterpress.widget.Letter;

public class DragInfo {
  
  // Pointer id
  public int pointerId = 0;

  // True while the letter is being dragged
  public boolean dragging = false;
  
  // The dragged item
  public Letter letter = null;
  
  // Initial pointer coords
  public int startX = 0;
  public int startY = 0;
  
  // Offset to the touch point
  public int offsetX = 0;
  public int offsetY = 0;  
  
  /**
   * Starts the drag on a non-null letter as a side effect. A null letter is allowed and stays
   * null. pointerId and the offsets stay 0 until the caller sets them.
   */
  public DragInfo(Letter letter, int startX, int startY) {
    super();
    
    if ( letter != null )
    {
        this.letter = letter;
        letter.beginDrag();
    }

    this.startX = startX;
    this.startY = startY;
  }
}

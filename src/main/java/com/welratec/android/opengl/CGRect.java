package com.welratec.android.opengl;

public class CGRect {
    public CGPoint origin, center;
    public CGSize size;
    
    public CGRect (float x, float y, float width, float height) {
    	origin = new CGPoint (x, y);
    	size = new CGSize (width, height);
    	center = new CGPoint (x+width/2, y+height/2);
    }
    
    public CGRect (CGPoint origin, CGSize size) {
    	this.origin = origin;
    	this.size = size;
    	center = new CGPoint (origin.x+size.width/2, origin.y+size.height/2);
    }
    
    public int[] toArray () {
    	int[] array = {(int) origin.x, (int) origin.y, (int) size.width, (int) size.height };
    	return array;
    }
    
    public static boolean intersectsRect (CGRect rect1, CGRect rect2) {
        return !(rect2.left()   > rect1.right()  ||
                 rect2.right()  < rect1.left()   ||
                 rect2.top()    > rect1.bottom() ||
                 rect2.bottom() < rect1.top());
    }
    
    public boolean containsPoint (CGPoint point) {
    	return (point.x >= origin.x &&
    			point.x <= origin.x+size.width &&
    			point.y >= origin.y &&
    			point.y <= origin.y+size.height);
    }
    
    public float left () {
    	return origin.x;
    }
    
    public float right () {
    	return origin.x+size.width;
    }
    
    public float bottom () {
    	return origin.y+size.height;
    }
    
    public float top () {
    	return origin.y;
    }
    
    public void rotate (int rotation) {
    }
    
    public boolean intersectsRect (CGRect rect) {
        return !(rect.left()   > this.right()  ||
                rect.right()  < this.left()   ||
                rect.top()    > this.bottom() ||
                rect.bottom() < this.top());
   }
    
    public boolean containsRect (CGRect rect) {
    	return (rect.left() > this.left()  &&
                rect.right()  < this.right()  &&
                rect.top()    > this.top()    &&
                rect.bottom() < this.bottom());
    }
    
    public CGRect getIntersection (CGRect rect) {
	    CGRect result;
	
	    if (!intersectsRect(rect)) {
	        result = new CGRect(0, 0, 0, 0);
	    }
	    else {
	        float left   = Math.max(left(),   rect.left());
	        float top    = Math.max(top(),    rect.top());
	        float right  = Math.min(right(),  rect.right());
	        float bottom = Math.min(bottom(), rect.bottom());
	
	        result = new CGRect(left, top, right - left, bottom - top);
	    }
	
	    return result;
    }
}

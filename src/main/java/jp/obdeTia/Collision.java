/*
 * Point containment tests for 2D hit checks. One tests against a box given by two corners in any
 * order, with edges included. The other tests against an origin-and-size rectangle, with edges
 * excluded.
 */
package jp.obdeTia;

public class Collision {

    // True when the point (px, py) lies within the box spanned by (x1, y1) and (x2, y2), edges included
    public boolean pointInBounds(float px, float py, float x1, float y1, float x2, float y2){
        // Corners may arrive in either order, and the larger x acts as the right edge, so
        // (10,0)-(0,5) tests the same box as (0,0)-(10,5).
        if(x1 >= x2){


            if(px < x2){
                return false;
            }
            if(x1 < px){
                return false;
            }

        }else{


            if(px < x1){
                return false;
            }
            if(x2 < px){
                return false;
            }
        }

        if(y1 >= y2){


            if(py < y2){
                return false;
            }
            if(y1 < py){
                return false;
            }

        }else{


            if(py < y1){
                return false;
            }
            if(y2 < py){
                return false;
            }
        }

        return true;
    }

    /**
     * Strict comparisons mean a point exactly on an edge returns false. Any point returns false
     * when width or height is zero or negative.
     */
    public boolean pointInRect(float px, float py, float rectX, float rectY, float rectWidth, float rectHeight){
        return rectX < px && px < rectX + rectWidth && rectY < py && py < rectY + rectHeight;
    }
}

/**
 * Mutable integer point plus flag; add changes it in place and returns it, copy makes an
 * independent one, distance uses Config.mul and Config.sqrt.
 */
final class Point {
    int x = 0;
    int y = 0;
    boolean flag = false;
    Point(int x,int y)  {
        this.x=x;
        this.y=y;
    }
    Point(int x,int y,boolean flag)  {
        this.x=x;
        this.y=y;
        this.flag = flag;
    }
    final Point copy() {
        return new Point(x,y,this.flag);
    }
    final Point add(Point p) {
        x+=p.x;
        y+=p.y;
        return this;
    }
    static int distance(Point p1,Point p2) {
        int dx = p1.x-p2.x;
        int dy = p1.y-p2.y;
        return Config.sqrt(Config.mul(dx,dx)+Config.mul(dy,dy));
    }
}

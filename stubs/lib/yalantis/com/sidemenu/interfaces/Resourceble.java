// Stand-in for the side menu's Resourceble: a menu entry with an image and a name.
package yalantis.com.sidemenu.interfaces;

public interface Resourceble {

    int getImageRes();

    String getName();
}

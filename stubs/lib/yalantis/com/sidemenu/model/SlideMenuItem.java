// Stand-in for the side menu's SlideMenuItem: a name and an image resource (the third argument is ignored).
package yalantis.com.sidemenu.model;

import yalantis.com.sidemenu.interfaces.Resourceble;

public class SlideMenuItem implements Resourceble {

    private final String name;
    private final int imageRes;

    public SlideMenuItem(String name, int imageRes, String third) {
        this.name = name;
        this.imageRes = imageRes;
    }

    @Override
    public int getImageRes() {
        return imageRes;
    }

    @Override
    public String getName() {
        return name;
    }
}

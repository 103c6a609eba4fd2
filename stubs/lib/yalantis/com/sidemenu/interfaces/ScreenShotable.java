// Stand-in for the side menu's ScreenShotable: a marker for switchable screens (no reveal animation is rebuilt).
package yalantis.com.sidemenu.interfaces;

public interface ScreenShotable {
}

// Stand-in for BottomNavigationBar's (me.sugarkawhi.bottomnavigationbar) tab entry: its text and its icon
// when not selected and when selected.
package me.sugarkawhi.bottomnavigationbar;

public class BottomNavigationEntity {
    private final String text;
    private final int unSelectIconRes;
    private final int selectIconRes;

    public BottomNavigationEntity(String text, int unSelectIconRes, int selectIconRes) {
        this.text = text;
        this.unSelectIconRes = unSelectIconRes;
        this.selectIconRes = selectIconRes;
    }

    public String getText() {
        return text;
    }

    public int getUnSelectIconRes() {
        return unSelectIconRes;
    }

    public int getSelectIconRes() {
        return selectIconRes;
    }
}

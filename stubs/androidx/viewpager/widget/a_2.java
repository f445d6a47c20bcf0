// Stand-in for androidx's obfuscated adapter base (a_2) that app adapters extend; its members are
// in PagerAdapter.
package androidx.viewpager.widget;

public abstract class a_2 extends PagerAdapter {
}

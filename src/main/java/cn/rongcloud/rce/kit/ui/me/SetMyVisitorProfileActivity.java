package cn.rongcloud.rce.kit.ui.me;

/**
 * The own profile of a visitor; the rows hide what a visitor lacks (see displayViewByStaffInfo).
 */
public class SetMyVisitorProfileActivity extends SetMyStaffProfileActivity {
}

// Stands in for the IM SDK: its count-down timer type (the app only declares a field of it).
package io.rong.common;

public class CountDownTimer {
}

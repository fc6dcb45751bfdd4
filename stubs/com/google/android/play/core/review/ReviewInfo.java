// Stand-in for Play In-App Review (its real AAR needs the Play Store and Play services Tasks): the
// token of one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}

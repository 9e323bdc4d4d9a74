// Stand-in for the AutoSize library's CancelAdapt: marks an activity whose layout is not rescaled.
// No rescaling runs here, so it is a plain marker.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}

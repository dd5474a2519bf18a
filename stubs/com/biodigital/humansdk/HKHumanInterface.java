// Stand-in for BioDigital HumanKit's HKHumanInterface: the renderer's callbacks.
package com.biodigital.humansdk;

import android.graphics.Bitmap;

import java.util.Map;

public interface HKHumanInterface {
    void onAnimationComplete();

    void onAnnotationCreated(String annotation);

    void onAnnotationDestroyed(String annotation);

    void onAnnotationUpdated(HKAnnotation annotation);

    void onAnnotationsShown(Boolean shown);

    void onCameraUpdated(HKCamera camera);

    void onChapterTransition(String chapter);

    void onObjectSelected(String objectId);

    void onObjectDeselected(String objectId);

    void onModelLoaded(String modelName);

    void onModelLoadError(String error);

    void onObjectColor(String objectId, HKColor color);

    void onObjectPicked(String objectId, double[] position);

    void onObjectsShown(Map<String, Object> objects);

    void onSceneCapture(String scene);

    void onSceneInit(String title);

    void onSceneRestore();

    void onScreenshot(Bitmap bitmap);

    void onTimelineUpdated(HKTimeline timeline);

    void onXrayEnabled(Boolean enabled);
}

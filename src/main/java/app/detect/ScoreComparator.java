package app.detect;

import java.util.Comparator;

/**
 * Orders ScoredIndex entries by score, highest first. One shared instance serves every sort.
 */
public final class ScoreComparator implements Comparator<ObjectDetector.ScoredIndex> {
    public static final ScoreComparator INSTANCE  = new ScoreComparator();

    @Override
    public final int compare(ObjectDetector.ScoredIndex scored, ObjectDetector.ScoredIndex scored2) {
        float f  = scored.score;
        float f2 = scored2.score;
        return (f < f2) ? 1 : (f == f2 ? 0 : -1);
    }
}

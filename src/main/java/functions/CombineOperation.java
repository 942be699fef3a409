package functions;

/** One step of a fold: the accumulated value and the next element give the new accumulated value. */
public interface CombineOperation {
    Object fold(Object accumulated, Object element);
}

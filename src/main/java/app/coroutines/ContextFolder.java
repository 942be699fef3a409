/*
 * A fold step for walking context elements, whose behaviour is chosen by kind. Kind 0 grows a
 * comma-separated description string. Every other kind merges one element into an accumulated
 * context. The merge first drops any earlier element with the same key. When an interceptor is
 * left in the context, the result is rebuilt with the interceptor pulled out and wrapped around
 * the new element and the remaining context.
 */
package app.coroutines;

import functions.CombineOperation;

import runtime.Checks;

public final class ContextFolder implements CombineOperation {
    public final int kind;

    public ContextFolder(int kind) {
        this.kind = kind;
    }

    // Kind 0 joins element descriptions; any other kind adds an element to a context,
    // keeping the interceptor outermost.
    @Override
    public final Object fold(Object accumulated, Object next) {
        switch (this.kind) {
            case 0:
                String str = (String) accumulated;
                ContextElement element = (ContextElement) next;
                Checks.checkParameter("acc", str);
                // The first element gives its bare toString, and each later one appends ", " and
                // then the element, so "A" followed by B gives "A, B".
                return str.length() == 0 ? element.toString() : str + ", " + element;
            default:
                CoroutineContextSet rhs = (CoroutineContextSet) accumulated;
                ContextElement element2 = (ContextElement) next;
                Checks.checkParameter("acc", rhs);
                CoroutineContextSet rest = rhs.minusKey(element2.getKey());
                EmptyContext emptyContext = EmptyContext.EMPTY;
                // The identity check works because the empty context is one shared instance, and
                // an empty remainder means the element alone is the result.
                if (rest == emptyContext) {
                    return element2;
                }
                ContextInterceptor contextInterceptor = (ContextInterceptor) rest.get(ContextInterceptorKey.INSTANCE);
                if (contextInterceptor == null) {
                    return new CombinedContext(element2, rest);
                }
                CoroutineContextSet restWithoutInterceptor = rest.minusKey(ContextInterceptorKey.INSTANCE);
                return restWithoutInterceptor == emptyContext ? new CombinedContext(contextInterceptor, element2) : new CombinedContext(contextInterceptor, new CombinedContext(element2, restWithoutInterceptor));
        }
    }
}

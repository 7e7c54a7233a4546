/*
 * Static entry points for building, transforming, combining, sharing and collecting flows, each
 * forwarding its arguments unchanged to one method of a helper class such as FlowSources,
 * FlowCombining, FlowMerging or FlowCollecting and, except for ensureActive, returning that
 * method's result. No state is kept and no argument is checked here, so null, zero or negative
 * values reach the helper as given. The first parameter of most methods is the flow or collector
 * the operation applies to. Methods that take a Continuation last are written in
 * continuation-passing form: they hand the continuation straight on and return whatever Object the
 * helper returns.
 */
package app.flow;

import channels.Unit;
import coroutines.Continuation;
import coroutines.CoroutineContext;
import functions.Function2;
import functions.Function3;
import functions.Function4;
import functions.Function5;
import functions.Function6;
import jobs.CoroutineScope;
import jobs.Job;
import streams.BufferOverflow;
import streams.ProducerScope;
import streams.ReceiveChannel;

public final class FlowBuilders {

    /**
     * The block receives a FlowCollector and a continuation; it is not run here, only handed to
     * FlowSources.flow.
     */
    public static <T> Flow<T> flow(final Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return FlowSources.flow(block);
    }

    /**
     * Two-flow combination routed to FlowCombining.combineWith; the two-flow combine overload
     * below has the same parameters but goes to FlowCombining.combine instead.
     */
    public static <T1, T2, R> Flow<R> combineWith(final Flow<? extends T1> $this$combine, final Flow<? extends T2> flow, final Function3<? super T1, ? super T2, ? super Continuation<? super R>, ? extends Object> transform) {
        return FlowCombining.combineWith($this$combine, flow, transform);
    }

    /**
     * The single value is passed to FlowSources.flowOf as given, null included.
     */
    public static <T> Flow<T> flowOf(final T value) {
        return FlowSources.flowOf(value);
    }

    public static <T> Flow<T> flowOn(final Flow<? extends T> $this$flowOn, final CoroutineContext context) {
        return FlowContext.flowOn($this$flowOn, context);
    }

    /**
     * Returns the Job that FlowCollecting.launchIn produces for this flow and the given scope.
     */
    public static <T> Job launchIn(final Flow<? extends T> $this$launchIn, final CoroutineScope scope) {
        return FlowCollecting.launchIn($this$launchIn, scope);
    }

    public static <T, R> Flow<R> mapLatest(final Flow<? extends T> $this$mapLatest, final Function2<? super T, ? super Continuation<? super R>, ? extends Object> transform) {
        return FlowMerging.mapLatest($this$mapLatest, transform);
    }

    public static <T> Flow<T> onEach(final Flow<? extends T> $this$onEach, final Function2<? super T, ? super Continuation<? super Unit>, ? extends Object> action) {
        return FlowTransforms.onEach($this$onEach, action);
    }

    /**
     * The scope, the SharingStarted policy and initialValue all go unchanged to
     * FlowSharing.stateIn, which supplies the returned StateFlow.
     */
    public static <T> StateFlow<T> stateIn(final Flow<? extends T> $this$stateIn, final CoroutineScope scope, final SharingStarted started, final T initialValue) {
        return FlowSharing.stateIn($this$stateIn, scope, started, initialValue);
    }

    /**
     * count is not range-checked here; zero or negative values reach FlowLimits.take unchanged.
     */
    public static <T> Flow<T> take(final Flow<? extends T> $this$take, final int count) {
        return FlowLimits.take($this$take, count);
    }

    public static <T, R> Flow<R> transformLatest(final Flow<? extends T> $this$transformLatest, final Function3<? super FlowCollector<? super R>, ? super T, ? super Continuation<? super Unit>, ? extends Object> transform) {
        return FlowMerging.transformLatest($this$transformLatest, transform);
    }

    public static <T> Flow<T> asFlow(final Iterable<? extends T> $this$asFlow) {
        return FlowSources.asFlow($this$asFlow);
    }

    public static <T> SharedFlow<T> asSharedFlow(final MutableSharedFlow<T> $this$asSharedFlow) {
        return FlowSharing.asSharedFlow($this$asSharedFlow);
    }

    public static <T> StateFlow<T> asStateFlow(final MutableStateFlow<T> $this$asStateFlow) {
        return FlowSharing.asStateFlow($this$asStateFlow);
    }

    public static <T> Flow<T> buffer(final Flow<? extends T> $this$buffer, final int capacity, final BufferOverflow onBufferOverflow) {
        return FlowContext.buffer($this$buffer, capacity, onBufferOverflow);
    }

    /**
     * Raw-typed variant of buffer with an extra int mask and Object marker, forwarded as they are
     * to FlowContext.bufferWithDefaults; the raw types mean the compiler checks no element type
     * here.
     */
    public static Flow bufferWithDefaults(final Flow $this$buffer, final int capacity, final BufferOverflow onBufferOverflow, final int mask, final Object marker) {
        return FlowContext.bufferWithDefaults($this$buffer, capacity, onBufferOverflow, mask, marker);
    }

    /**
     * The block gets a ProducerScope rather than a FlowCollector and is handed to
     * FlowSources.channelFlow.
     */
    public static <T> Flow<T> channelFlow(final Function2<? super ProducerScope<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return FlowSources.channelFlow(block);
    }

    /**
     * The handler receives the collector and the Throwable; the Java name is catchError because
     * catch is a reserved word.
     */
    public static <T> Flow<T> catchError(final Flow<? extends T> $this$catch, final Function3<? super FlowCollector<? super T>, ? super Throwable, ? super Continuation<? super Unit>, ? extends Object> action) {
        return FlowErrors.catchError($this$catch, action);
    }

    /**
     * The continuation is typed for a Throwable result, unlike the Unit result of the collect
     * methods.
     */
    public static <T> Object catchImpl(final Flow<? extends T> $this$catchImpl, final FlowCollector<? super T> collector, final Continuation<? super Throwable> continuation) {
        return FlowErrors.catchImpl($this$catchImpl, collector, continuation);
    }

    /**
     * Without an action only the flow and the continuation go to FlowCollecting.collect; the
     * overload below adds a per-value action.
     */
    public static Object collect(final Flow<?> $this$collect, final Continuation<? super Unit> continuation) {
        return FlowCollecting.collect($this$collect, continuation);
    }

    public static <T> Object collect(final Flow<? extends T> $this$collect, final Function2<? super T, ? super Continuation<? super Unit>, ? extends Object> action, final Continuation<? super Unit> continuation) {
        return FlowCollecting.collect($this$collect, action, continuation);
    }

    /**
     * Five-flow combine; in each overload the transform takes one value per flow plus a
     * continuation, so Function6 here matches five flows and Function3 two.
     */
    public static <T1, T2, T3, T4, T5, R> Flow<R> combine(final Flow<? extends T1> $this$combine, final Flow<? extends T2> flow, final Flow<? extends T3> flow2, final Flow<? extends T4> flow3, final Flow<? extends T5> flow4, final Function6<? super T1, ? super T2, ? super T3, ? super T4, ? super T5, ? super Continuation<? super R>, ? extends Object> transform) {
        return FlowCombining.combine($this$combine, flow, flow2, flow3, flow4, transform);
    }

    public static <T1, T2, T3, T4, R> Flow<R> combine(final Flow<? extends T1> $this$combine, final Flow<? extends T2> flow, final Flow<? extends T3> flow2, final Flow<? extends T4> flow3, final Function5<? super T1, ? super T2, ? super T3, ? super T4, ? super Continuation<? super R>, ? extends Object> transform) {
        return FlowCombining.combine($this$combine, flow, flow2, flow3, transform);
    }

    public static <T1, T2, T3, R> Flow<R> combine(final Flow<? extends T1> $this$combine, final Flow<? extends T2> flow, final Flow<? extends T3> flow2, final Function4<? super T1, ? super T2, ? super T3, ? super Continuation<? super R>, ? extends Object> transform) {
        return FlowCombining.combine($this$combine, flow, flow2, transform);
    }

    public static <T1, T2, R> Flow<R> combine(final Flow<? extends T1> $this$combine, final Flow<? extends T2> flow, final Function3<? super T1, ? super T2, ? super Continuation<? super R>, ? extends Object> transform) {
        return FlowCombining.combine($this$combine, flow, transform);
    }

    public static <T> Flow<T> consumeAsFlow(final Flow<? extends T> $this$consumeAsFlow) {
        return FlowOperators.consumeAsFlow($this$consumeAsFlow);
    }

    public static <T> Flow<T> dropWhile(final Flow<? extends T> $this$dropWhile, final Function2<? super T, ? super Continuation<? super Boolean>, ? extends Object> predicate) {
        return FlowLimits.dropWhile($this$dropWhile, predicate);
    }

    /**
     * The two emitAll overloads are chosen by the static type of the second argument: a
     * ReceiveChannel goes to ChannelFlows, a Flow to FlowCollecting.
     */
    public static <T> Object emitAll(final FlowCollector<? super T> $this$emitAll, final ReceiveChannel<? extends T> channel, final Continuation<? super Unit> continuation) {
        return ChannelFlows.emitAll($this$emitAll, channel, continuation);
    }

    public static <T> Object emitAll(final FlowCollector<? super T> $this$emitAll, final Flow<? extends T> flow, final Continuation<? super Unit> continuation) {
        return FlowCollecting.emitAll($this$emitAll, flow, continuation);
    }

    /**
     * Returns nothing; any exception thrown by CollectorChecks.ensureActive passes straight to the
     * caller.
     */
    public static void ensureActive(final FlowCollector<?> $this$ensureActive) {
        CollectorChecks.ensureActive($this$ensureActive);
    }

    public static <T> Flow<T> filterNotNull(final Flow<? extends T> $this$filterNotNull) {
        return FlowTransforms.filterNotNull($this$filterNotNull);
    }

    /**
     * first without a predicate, first with a predicate and firstOrNull each go to their own
     * FlowTerminals method.
     */
    public static <T> Object first(final Flow<? extends T> $this$first, final Continuation<? super T> continuation) {
        return FlowTerminals.first($this$first, continuation);
    }

    public static <T> Object first(final Flow<? extends T> $this$first, final Function2<? super T, ? super Continuation<? super Boolean>, ? extends Object> predicate, final Continuation<? super T> continuation) {
        return FlowTerminals.first($this$first, predicate, continuation);
    }

    public static <T> Object firstOrNull(final Flow<? extends T> $this$firstOrNull, final Continuation<? super T> continuation) {
        return FlowTerminals.firstOrNull($this$firstOrNull, continuation);
    }

    /**
     * concurrency is forwarded without a bounds check, as in flattenMerge below.
     */
    public static <T, R> Flow<R> flatMapMerge(final Flow<? extends T> $this$flatMapMerge, final int concurrency, final Function2<? super T, ? super Continuation<? super Flow<? extends R>>, ? extends Object> transform) {
        return FlowMerging.flatMapMerge($this$flatMapMerge, concurrency, transform);
    }

    /**
     * Unlike flattenMerge, this takes no concurrency argument.
     */
    public static <T> Flow<T> flattenConcat(final Flow<? extends Flow<? extends T>> $this$flattenConcat) {
        return FlowMerging.flattenConcat($this$flattenConcat);
    }

    public static <T> Flow<T> flattenMerge(final Flow<? extends Flow<? extends T>> $this$flattenMerge, final int concurrency) {
        return FlowMerging.flattenMerge($this$flattenMerge, concurrency);
    }
}

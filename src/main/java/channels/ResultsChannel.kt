package channels

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult

/** The channels that carry samples and results between the engine's parts. */
typealias ResultsChannel<T> = Channel<T>

object ChannelOps {
    /** True when the value was handed to the channel. */
    fun offer(result: ChannelResult<Unit>): Boolean = result.isSuccess

    fun checkSendResult(result: ChannelResult<Unit>): Boolean = result.isSuccess
}

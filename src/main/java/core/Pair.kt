package core

typealias Pair<A, B> = kotlin.Pair<A, B>

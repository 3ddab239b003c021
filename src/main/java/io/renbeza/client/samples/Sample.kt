package io.renbeza.client.samples

import io.renbeza.client.Client

/**
 * A sample that [SampleRunner] runs: it gets the client, its index (used as request code) and the
 * result of the sample before. It returns null when it started no request, else whether a request
 * could be made; the request's end then runs the next sample.
 */
typealias Sample = (Client, Long, Any?) -> Boolean?

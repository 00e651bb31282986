/*
 * Enumerates the HTTP methods GET, POST, PUT and DELETE.
 */
package com.dravavia.cloudapi.enums

enum class HttpMethod {
    GET, POST, PUT, DELETE
}

// Stand-in for the host engine: a native object the script side can hold and call. Not the real host.
package io.dcloud.uniappxv.js_invoke

interface JSAble

// Stand-in for the DCloud UTS runtime (io.dcloud.uts): marks a field that is never null in JSON.
package io.dcloud.uts

annotation class JsonNotNull

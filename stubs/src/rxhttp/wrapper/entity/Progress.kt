// Stand-in for the RxHttp library: upload progress in percent (0..100).
package rxhttp.wrapper.entity

class Progress(val progress: Int)

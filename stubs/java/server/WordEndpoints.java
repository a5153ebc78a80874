// Stand-in for the app's API server: reading words' sentences.
package server;

/**
 * getSentence.do: the sentence with its translations and votes; an unknown id gets an empty body.
 */
final class WordEndpoints {
    private WordEndpoints() {
    }

    static void register() {
        ApiServer.route("/getSentence.do", request -> ServerState.get().sentences.get(request.intParam("sentenceId")));
    }
}

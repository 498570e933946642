/*
 * Wraps the libsvm Java port. train appends to a cumulative data file and retrains on all of it on
 * every call, so the saved model covers every label ever added. predict loads the model from disk
 * on each call. dataPath and modelPath must be set before either method is used.
 */
package com.valvitro.snoopdetector.ml;

import android.content.Context;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

/**
 * The face classifier: trains on the embeddings kept in the data file (libsvm's text format, one
 * face a line) and saves the model to modelPath; predicts with that model.
 */
public class LibSVM {

    public static LibSVM instance;

    public String dataPath;
    public String modelPath;

    static {
        // Replaces libsvm's console output with a no-op, so training prints nothing.
        svm.svm_set_print_string_function(s -> { });
    }

    /**
     * Appends the faces under the given label to the data file, then trains on every face in it.
     */
    public void train(int label, ArrayList<float[]> faces, Context context) throws IOException {
        // Append mode keeps the rows of earlier profiles, which the retraining below relies on.
        try (FileWriter writer = new FileWriter(dataPath, true)) {
            for (float[] face : faces) {
                StringBuilder line = new StringBuilder().append(label);
                for (int i = 0; i < face.length; i++) {
                    // Feature indices start at 1, as libsvm's sparse format expects. Locale.US
                    // forces a '.' decimal point, which parseDouble reads back. A 2-value face
                    // under label 3 becomes "3 1:0.250000 2:-1.000000".
                    line.append(' ').append(i + 1).append(':').append(String.format(Locale.US, "%f", face[i]));
                }
                writer.write(line.append('\n').toString());
            }
        }
        // Every line must be a label followed by index:value pairs, since a blank line would make
        // parseDouble throw.
        List<String> lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get(dataPath));
        svm_problem problem = new svm_problem();
        problem.l = lines.size();
        problem.y = new double[problem.l];
        problem.x = new svm_node[problem.l][];
        for (int row = 0; row < problem.l; row++) {
            String[] tokens = lines.get(row).trim().split("\\s+");
            problem.y[row] = Double.parseDouble(tokens[0]);
            problem.x[row] = new svm_node[tokens.length - 1];
            for (int i = 1; i < tokens.length; i++) {
                String[] pair = tokens[i].split(":");
                svm_node node = new svm_node();
                node.index = Integer.parseInt(pair[0]);
                node.value = Double.parseDouble(pair[1]);
                problem.x[row][i - 1] = node;
            }
        }
        // A linear C-SVC with C = 1 and no class weights. probability = 1 stores the estimates
        // that predict's "-b 1" path checks for.
        svm_parameter param = new svm_parameter();
        param.svm_type = svm_parameter.C_SVC;
        param.kernel_type = svm_parameter.LINEAR;
        param.C = 1;
        param.eps = 0.001;
        param.cache_size = 100;
        param.probability = 1;
        param.nr_weight = 0;
        param.weight_label = new int[0];
        param.weight = new double[0];
        // Overwrites the previous model file with one trained on the whole data file.
        svm.svm_save_model(modelPath, svm.svm_train(problem, param));
    }

    /**
     * options holds libsvm's predict options and, last, the model file, e.g. "-b 1 /path/model".
     * Returns the predicted label, or -1 when there is no model to predict with.
     */
    public int predict(String options, FloatBuffer embedding, int length) {
        // Only the last token is used, as the model path. The other options matter only through
        // the "-b 1" check below.
        String[] tokens = options.trim().split("\\s+");
        svm_model model;
        try {
            model = svm.svm_load_model(tokens[tokens.length - 1]);
        } catch (IOException e) {
            // A missing or unreadable model file yields -1 instead of an exception.
            return -1;
        }
        // Uses absolute get(i), so the buffer's position is left unchanged. length must not exceed
        // the buffer's limit.
        svm_node[] nodes = new svm_node[length];
        for (int i = 0; i < length; i++) {
            nodes[i] = new svm_node();
            nodes[i].index = i + 1;
            nodes[i].value = embedding.get(i);
        }
        // The probability path runs only when it is both requested and supported by the loaded
        // model.
        boolean probability = options.contains("-b 1") && svm.svm_check_probability_model(model) == 1;
        if (probability) {
            // The per-class probability array is discarded; only the predicted label, truncated to
            // int, is returned.
            return (int) svm.svm_predict_probability(model, nodes, new double[svm.svm_get_nr_class(model)]);
        }
        return (int) svm.svm_predict(model, nodes);
    }
}

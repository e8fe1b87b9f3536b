(ns com.evrinix.useful.logback.pii-scrubber
  "The functions behind com.evrinix.useful.logback.PiiScrubber: its state holds the field names
  to scrub and the memento that stands in place of their values."
  (:require [clojure.java.io :as io]
            [clojure.string :as str])
  (:import (com.fasterxml.jackson.databind ObjectMapper)
           (java.util.regex Pattern)))

(def default-memento "[scrubbed]")

(defn scrub
  "Returns json with the string value of every key named in fields, at any depth, replaced by
  memento written as a JSON string. All else stays as it was."
  [json fields memento]
  (if (empty? fields)
    json
    (let [names (str/join "|" (map #(Pattern/quote %) fields))
          value (.writeValueAsString (ObjectMapper.) memento)]
      (str/replace json
                   (re-pattern (str "(\"(?:" names ")\"\\s*:\\s*)\"(?:[^\"\\\\]|\\\\.)*\""))
                   #(str (second %) value)))))

(defn -init []
  [[] (atom {:fields #{} :memento default-memento})])

(defn -setField [this field]
  (swap! (.state this) update :fields conj field))

(defn -setMemento [this memento]
  (swap! (.state this) assoc :memento memento))

(defn -doLayout [this event]
  (let [{:keys [fields memento]} @(.state this)]
    (some-> (.superDoLayout this event) (scrub fields memento))))

(defn -main [& fields]
  (doseq [line (line-seq (io/reader *in*))]
    (println (scrub line (set fields) default-memento))))

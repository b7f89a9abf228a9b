/*
 * Keeps the consumer view, the thumbnail container and the producer wrapper in one of two stacking
 * orders inside a FrameLayout, where later children draw over earlier ones. reorderIfNeeded
 * compares the current index order with the order the call and configuration call for. When the
 * two differ, it swaps the outer two views.
 */
package com.lanmezo.universal.internal.ui;

import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.lanmezo.universal.internal.util.Util;
import com.lanmezo.universal.internal.view.MyVideoConsumerThumbnailContainer;
import com.lanmezo.universal.internal.view.MyVideoConsumerView;
import com.lanmezo.universal.internal.view.MyVideoProducerWrapper;
import com.lanmezo.universal.model.Configuration;

import net.midanex.sdk.Call;

public enum ViewOrder {
  CONSUMER_THUMBNAILS_PRODUCER,
  PRODUCER_THUMBNAILS_CONSUMER;

  public static void reorderIfNeeded(Call call, Configuration configuration, FrameLayout container, MyVideoConsumerView consumerView, MyVideoConsumerThumbnailContainer consumerThumbnailContainer, MyVideoProducerWrapper producerWrapper) {
    // Moving both views to the producer's old index flips the order either way. Consumer 0,
    // thumbnails 1, producer 2 gives index 2 and ends as producer, thumbnails, consumer; the
    // reverse gives index 0 and ends as consumer, thumbnails, producer.
    if (get(container, consumerView, consumerThumbnailContainer, producerWrapper) != expected(call, configuration)) {
      final int index = container.indexOfChild(producerWrapper);
      container.removeView(consumerThumbnailContainer);
      container.addView(consumerThumbnailContainer, index);
      container.removeView(consumerView);
      container.addView(consumerView, index);
    }
  }

  private static ViewOrder get(FrameLayout container, MyVideoConsumerView consumerView, MyVideoConsumerThumbnailContainer consumerThumbnailContainer, MyVideoProducerWrapper producerWrapper) {
    final int first = container.indexOfChild(consumerView);
    final int middle = container.indexOfChild(consumerThumbnailContainer);
    final int last = container.indexOfChild(producerWrapper);
    // Only strictly increasing indices count as consumer first. Any other arrangement, including a
    // missing child at -1, reads as producer first.
    if (first < middle && middle < last) {
      return CONSUMER_THUMBNAILS_PRODUCER;
    } else {
      return PRODUCER_THUMBNAILS_CONSUMER;
    }
  }

  private static ViewOrder expected(@NonNull Call call, @NonNull Configuration configuration) {
    // A fullscreen producer goes first, so it is drawn beneath the others.
    if (Util.videoProducerToFullscreen(call, configuration)) {
      return PRODUCER_THUMBNAILS_CONSUMER;
    } else {
      return CONSUMER_THUMBNAILS_PRODUCER;
    }
  }
}
